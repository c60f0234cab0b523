#!/usr/bin/env python3
"""Build step between Maven and Android (generate-sources, from pom.xml's antrun).

Maven puts no AAR on a class path, so each AAR that maven-dependency-plugin copied into
target/aars has its classes.jar unzipped into target/classes. Debian's aapt then makes R from
src/main/res and every AAR's res/ (R for the AAR packages and com.bradevex.base too), and
Robolectric is told where the compiled resources and the manifest are.
"""
import os, re, subprocess, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
AARS = os.path.join(TARGET, 'aars')
CLASSES = os.path.join(TARGET, 'classes')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
BASE_PACKAGE = 'com.bradevex.base'

res_dirs, packages = [], [BASE_PACKAGE]
for name in sorted(os.listdir(AARS)):
    if not name.endswith('.aar'):
        continue
    out = os.path.join(AARS, name[:-4])
    with zipfile.ZipFile(os.path.join(AARS, name)) as aar:
        aar.extractall(out)
    jar = os.path.join(out, 'classes.jar')
    if os.path.exists(jar):
        with zipfile.ZipFile(jar) as classes:
            classes.extractall(CLASSES, [n for n in classes.namelist() if not n.startswith('META-INF')])
    res = os.path.join(out, 'res')
    if os.path.isdir(res) and os.listdir(res):
        res_dirs.append(res)
        with open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8') as f:
            packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))

gen = os.path.join(TARGET, 'generated-sources', 'r')
os.makedirs(gen, exist_ok=True)
apk = os.path.join(TARGET, 'resources.ap_')
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-J', gen, '-M', MANIFEST,
       '-S', os.path.join(ROOT, 'src', 'main', 'res')]
for res in res_dirs:
    cmd += ['-S', res]
cmd += ['-I', FRAMEWORK, '--extra-packages', ':'.join(packages), '-F', apk]
subprocess.run(cmd, check=True)

config = os.path.join(CLASSES, 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w', encoding='utf-8') as f:
    f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.bradevex.credit\n'
            % (apk, MANIFEST))
