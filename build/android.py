#!/usr/bin/env python3
"""Android steps of the Maven build (generate-sources phase).

1. Unzips the classes of each AAR that maven-dependency-plugin copied into target/aars/main
   (to target/classes) and target/aars/test (to target/test-classes).
2. Patches the AARs' res/ for Debian's old aapt and runs aapt once: R.java for the app and for
   every library package into target/generated-sources/r, the resource apk that Robolectric reads
   into target/resources.ap_.

Usage: android.py FRAMEWORK_RES_APK
"""
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(base, "target")
framework = sys.argv[1]


def unzip_jar(data, dest):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.namelist():
            if not entry.endswith("/") and entry != "META-INF/MANIFEST.MF":
                jar.extract(entry, dest)


def patch_values(path):
    text = open(path, encoding="utf-8").read()
    new = re.sub(r"<id\s+name=", '<item type="id" name=', text)

    def styleable(match):
        body, seen, lines = re.sub(r"<!--.*?-->", "", match.group(2), flags=re.S), set(), []
        for attr in re.finditer(r"<attr\b[^>]*?(/>|>.*?</attr>)", body, re.S):
            name = re.search(r'name="([^"]*)"', attr.group(0)).group(1)
            if name in seen:
                continue
            seen.add(name)
            text_ = attr.group(0)
            if name.startswith("android:"):
                text_ = re.sub(r'\s+format="[^"]*"', "", text_)
            lines.append(text_)
        return match.group(1) + "\n" + "\n".join(lines) + "\n</declare-styleable>"

    new = re.sub(r"(<declare-styleable\b[^>]*>)(.*?)</declare-styleable>", styleable, new, flags=re.S)
    if new != text:
        open(path, "w", encoding="utf-8").write(new)


# 1. the AARs
res_dirs, packages = [], []
for kind, classes in (("main", "classes"), ("test", "test-classes")):
    folder = os.path.join(target, "aars", kind)
    if not os.path.isdir(folder):
        continue
    for aar in sorted(os.listdir(folder)):
        if not aar.endswith(".aar"):
            continue
        dest = os.path.join(target, "aar", aar[:-4])
        marker = os.path.join(dest, ".done")
        with zipfile.ZipFile(os.path.join(folder, aar)) as z:
            if not os.path.exists(marker):
                shutil.rmtree(dest, ignore_errors=True)
                for entry in z.namelist():
                    if entry.startswith("res/") or entry in ("AndroidManifest.xml", "R.txt"):
                        z.extract(entry, dest)
                for entry in z.namelist():
                    if entry == "classes.jar" or entry.startswith("libs/") and entry.endswith(".jar"):
                        unzip_jar(z.read(entry), os.path.join(target, classes))
                values = os.path.join(dest, "res")
                for root, _, files in os.walk(values):
                    if os.path.basename(root).startswith("values"):
                        for name in files:
                            if name.endswith(".xml"):
                                patch_values(os.path.join(root, name))
                open(marker, "w").close()
        if kind != "main":
            continue
        if os.path.isdir(os.path.join(dest, "res")):
            res_dirs.append(os.path.join(dest, "res"))
        rtxt = os.path.join(dest, "R.txt")
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            manifest = open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8").read()
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))

# 2. aapt
gen = os.path.join(target, "generated-sources", "r")
os.makedirs(gen, exist_ok=True)
command = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
           "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"),
           "-I", framework, "-S", os.path.join(base, "src", "main", "res")]
for res in res_dirs:
    command += ["-S", res]
command += ["-J", gen, "-F", os.path.join(target, "resources.ap_")]
if packages:
    command += ["--extra-packages", ":".join(sorted(set(packages)))]
sys.exit(subprocess.call(command))
