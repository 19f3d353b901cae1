package com.torrador.app
