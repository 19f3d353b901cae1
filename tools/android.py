#!/usr/bin/env python3
"""The Android part of the Maven build (generate-sources): what the Android Gradle plugin would do.

- puts the classes of every AAR that Maven resolved (newest version of each group:artifact) on the
  class path: target/classes, or target/test-classes for test-scoped ones;
- makes R for the app and every library package with Debian's aapt v1, and packages the resources,
  manifest and assets for Robolectric (target/resources.ap_, named in test_config.properties);
- writes BuildConfig with the backend setting (SUPABASE_URL, SUPABASE_ANON_KEY from local.properties, else -D)
  and the update check's UPDATE_MANIFEST_URL, likewise;
- lays the sources to compile in target/src-main: src/main/java less the files in out-of-build.txt.
Usage: android.py [supabase-url] [supabase-anon-key]
"""
import hashlib, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP = 'com.torrador.app'


def version_key(v):
    return [(0, int(p)) if p.isdigit() else (-1, p) for p in re.split(r'[.\-]', v)]


def resolved():
    """(group, artifact) -> (version, type, scope, path) of the newest version, whatever its type."""
    newest, aars = {}, {}
    for line in open(os.path.join(TARGET, 'dependencies.txt')):
        parts = line.strip().split(':')
        if len(parts) < 6 or '/' not in parts[-1]:
            continue
        g, a, t = parts[0], parts[1], parts[2]
        v, scope, path = parts[-3], parts[-2], parts[-1].split(' -- ')[0]
        entry = (v, t, scope, path)
        for table, wanted in ((newest, True), (aars, t == 'aar')):
            old = table.get((g, a))
            if wanted and (old is None or version_key(v) > version_key(old[0])
                           or (v == old[0] and t == 'aar')):
                table[(g, a)] = entry
    return newest, aars


def unpack(newest, aars):
    """Classes of the newest version of each library; resources of its newest AAR."""
    res_dirs, packages = [], []
    for (g, a), (v, t, scope, path) in newest.items():
        if t == 'jar' and scope == 'runtime':  # a newer version than the compile class path has
            with zipfile.ZipFile(path) as jar:
                jar.extractall(os.path.join(TARGET, 'classes'), [n for n in jar.namelist() if n.endswith('.class')])
    for (g, a), (v, t, scope, path) in sorted(aars.items()):
        folder = os.path.join(TARGET, 'aars', f'{g}.{a}-{v}')
        with zipfile.ZipFile(path) as aar:
            names = aar.namelist()
            if not os.path.isdir(folder):
                aar.extractall(folder, [n for n in names if n.startswith('res/') or n == 'AndroidManifest.xml'])
                tidy_resources(os.path.join(folder, 'res'))
            if newest[(g, a)][3] == path:
                into = os.path.join(TARGET, 'test-classes' if scope == 'test' else 'classes')
                for jar in [n for n in names if n == 'classes.jar' or re.match(r'libs/.*\.jar$', n)]:
                    with zipfile.ZipFile(aar.open(jar)) as classes:
                        classes.extractall(into, [n for n in classes.namelist() if not n.startswith('META-INF/') or n.startswith('META-INF/services/') or n.endswith('.kotlin_module')])
        manifest = open(os.path.join(folder, 'AndroidManifest.xml'), encoding='utf-8').read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        if os.path.isdir(os.path.join(folder, 'res')):
            res_dirs.append(os.path.join(folder, 'res'))
    return res_dirs, sorted(set(packages) - {APP})


def tidy_resources(res):
    """aapt v1 reads the API 29 framework: drop API 30+ folders, old-style ids, android:lStar."""
    if not os.path.isdir(res):
        return
    for d in os.listdir(res):
        if re.search(r'-v(3\d|[4-9]\d)(-|$)', d):
            shutil.rmtree(os.path.join(res, d))
    for dirpath, _, files in os.walk(res):
        for f in files:
            if not f.endswith('.xml'):
                continue
            p = os.path.join(dirpath, f)
            text = open(p, encoding='utf-8').read()
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            new = re.sub(r'\s*android:lStar="[^"]*"', '', new)
            new = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', new)
            if new != text:
                open(p, 'w', encoding='utf-8').write(new)


def setting(name, given):
    props = os.path.join(ROOT, 'local.properties')
    if os.path.exists(props):
        for line in open(props):
            key, _, value = line.partition('=')
            if key.strip() == name:
                return value.strip()
    return given


def main():
    url = setting('SUPABASE_URL', sys.argv[1] if len(sys.argv) > 1 else '')
    key = setting('SUPABASE_ANON_KEY', sys.argv[2] if len(sys.argv) > 2 else '')
    manifest = setting('UPDATE_MANIFEST_URL', sys.argv[3] if len(sys.argv) > 3 else '')
    src = os.path.join(TARGET, 'src-main')
    shutil.rmtree(src, ignore_errors=True)
    excluded = {line.split()[0] for line in open(os.path.join(ROOT, 'out-of-build.txt'))
                if line.strip() and not line.startswith('#')}
    java = os.path.join(ROOT, 'src', 'main', 'java')
    for dirpath, _, files in os.walk(java):
        for f in files:
            p = os.path.join(dirpath, f)
            rel = os.path.relpath(p, ROOT)
            if rel not in excluded:
                dest = os.path.join(src, os.path.relpath(p, java))
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                os.symlink(p, dest)
    pkg = os.path.join(src, *APP.split('.'))
    os.makedirs(pkg, exist_ok=True)
    with open(os.path.join(pkg, 'BuildConfig.java'), 'w') as f:
        f.write(f'package {APP};\n\n/** Build settings (tools/android.py). */\npublic final class BuildConfig {{\n'
                f'    public static String SUPABASE_URL = "{url}";\n'
                f'    public static String SUPABASE_ANON_KEY = "{key}";\n'
                f'    public static String UPDATE_MANIFEST_URL = "{manifest}";\n}}\n')

    newest, aars = resolved()
    res_dirs, packages = unpack(newest, aars)
    manifest = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
    # Robolectric's manifest: the app's, with the ComponentActivity that compose ui-test launches.
    test_manifest = os.path.join(TARGET, 'test-manifest', 'AndroidManifest.xml')
    os.makedirs(os.path.dirname(test_manifest), exist_ok=True)
    with open(test_manifest, 'w', encoding='utf-8') as f:
        f.write(open(manifest, encoding='utf-8').read().replace(
            '</application>', '    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>'))
    apk = os.path.join(TARGET, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id', '-J', src,
           '-M', test_manifest, '-I', FRAMEWORK, '-F', apk, '-S', os.path.join(ROOT, 'src', 'main', 'res')]
    for d in res_dirs:
        cmd += ['-S', d]
    assets = os.path.join(ROOT, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['--extra-packages', ':'.join(packages)]
    subprocess.run(cmd, check=True, stdout=subprocess.DEVNULL)

    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools', 'test_config.properties')
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, 'w') as f:
        f.write(f'android_merged_manifest={test_manifest}\nandroid_resource_apk={apk}\n'
                f'android_merged_assets={assets}\nandroid_custom_package={APP}\n')


main()
