#!/usr/bin/env python3
"""Makes the project's dependencies resolvable by Maven; run before the build (quick when nothing is missing).

The Gradle-written POMs of many Android libraries name an AAR-only artifact as a plain jar, and Maven
stops at a .jar that doesn't exist. This resolves the project, fetches each missing g:a:jar:v as an AAR,
and writes the AAR's classes.jar into the local repository as that jar. It changes ~/.m2 alone.
"""
import os, re, subprocess, sys, tempfile, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
REPO = os.path.expanduser('~/.m2/repository')
MISSING = re.compile(r'([A-Za-z0-9_.\-]+):([A-Za-z0-9_.\-]+):jar:([A-Za-z0-9_.\-]+)')


def mvn(*args, pom=os.path.join(ROOT, 'pom.xml')):
    return subprocess.run(['mvn', '-B', '-f', pom] + list(args), capture_output=True, text=True)


def missing():
    out = mvn('dependency:resolve', '-DincludeScope=test')
    if out.returncode == 0:
        return set()
    found = set()
    for line in out.stdout.splitlines():
        if 'could not be resolved' in line or 'Could not find artifact' in line:
            found |= {m for m in MISSING.findall(line) if m[0] != 'com.torrador'}
    if not found:
        sys.exit('bootstrap: dependencies do not resolve:\n' + out.stdout[-4000:])
    return found


def install(artifacts):
    with tempfile.TemporaryDirectory() as tmp:
        deps = ''.join(
            f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
            f'<type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>'
            f'</exclusion></exclusions></dependency>' for g, a, v in sorted(artifacts))
        pom = os.path.join(tmp, 'pom.xml')
        with open(pom, 'w') as f:
            f.write('<project><modelVersion>4.0.0</modelVersion><groupId>bootstrap</groupId>'
                    f'<artifactId>aars</artifactId><version>1</version><dependencies>{deps}</dependencies></project>')
        out = mvn('dependency:copy-dependencies', f'-DoutputDirectory={tmp}/aars', pom=pom)
        if out.returncode != 0:
            sys.exit('bootstrap: could not fetch the AARs:\n' + out.stdout[-4000:])
        for g, a, v in artifacts:
            folder = os.path.join(REPO, *g.split('.'), a, v)
            jar = os.path.join(folder, f'{a}-{v}.jar')
            with zipfile.ZipFile(os.path.join(tmp, 'aars', f'{a}-{v}.aar')) as aar, zipfile.ZipFile(jar, 'w') as out_jar:
                if 'classes.jar' in aar.namelist():
                    with zipfile.ZipFile(aar.open('classes.jar')) as classes:
                        for item in classes.infolist():
                            out_jar.writestr(item, classes.read(item))
            stale = jar + '.lastUpdated'
            if os.path.exists(stale):
                os.remove(stale)
            marks = os.path.join(folder, '_remote.repositories')
            if f'{a}-{v}.jar>=' not in open(marks).read():
                with open(marks, 'a') as f:
                    f.write(f'{a}-{v}.jar>=\n')
            print(f'bootstrap: {g}:{a}:{v} AAR classes installed as its jar')


for _ in range(10):
    todo = missing()
    if not todo:
        break
    install(todo)
else:
    sys.exit('bootstrap: artifacts still missing')
