#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

Puts the classes of every AAR in target/aar onto the class path (target/classes), readies the AARs'
resources for Debian's aapt v1 (API 29 framework), packs src/main/res with them into target/resources.ap_,
writes the app's R.java and one R.java per library package with the app's values.
"""
import os, re, shutil, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.abspath(sys.argv[2] if len(sys.argv) > 2 else os.path.join(base, "target"))
aar_dir = os.path.join(target, "aar")
work = os.path.join(target, "aar-res")
classes = os.path.join(target, "classes")
gen = os.path.join(target, "generated-sources", "r")
framework = "/usr/share/android-framework-res/framework-res.apk"
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")

shutil.rmtree(work, ignore_errors=True)
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(work)
os.makedirs(gen)
os.makedirs(classes, exist_ok=True)


def too_new(folder):
    """Folders qualified above API 29 hold resources that the API 29 framework lacks."""
    m = re.search(r"-v(\d+)$", folder)
    return m is not None and int(m.group(1)) > 29


def fix_values(text):
    text = re.sub(r"<id name=", '<item type="id" name=', text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<attr format="[^"]*"\s+(name="android:)', r"<attr \1", text)
    text = re.sub(r'<dimen name="(m3_fab_corner_size)">([^<]*%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    return text


ids = set()
res_dirs = []
libraries = []  # (package, R.txt path)
for name in sorted(os.listdir(aar_dir)) if os.path.isdir(aar_dir) else []:
    if not name.endswith(".aar"):
        continue
    out = os.path.join(work, name[:-4])
    with zipfile.ZipFile(os.path.join(aar_dir, name)) as aar:
        aar.extractall(out)
    for jar in ["classes.jar"] + [os.path.join("libs", j) for j in
                                  (os.listdir(os.path.join(out, "libs")) if os.path.isdir(os.path.join(out, "libs")) else [])]:
        path = os.path.join(out, jar)
        if os.path.isfile(path):
            with zipfile.ZipFile(path) as z:
                for entry in z.namelist():
                    if entry.endswith(".class") and not entry.startswith("META-INF/"):
                        z.extract(entry, classes)
    res = os.path.join(out, "res")
    if os.path.isdir(res):
        for folder in os.listdir(res):
            full = os.path.join(res, folder)
            if too_new(folder):
                shutil.rmtree(full)
                continue
            for f in os.listdir(full):
                if f.endswith(".xml"):
                    p = os.path.join(full, f)
                    with open(p, encoding="utf-8") as fh:
                        text = fh.read()
                    fixed = fix_values(text) if folder.startswith("values") else text
                    ids.update(re.findall(r"@\+id/([A-Za-z0-9_.]+)", fixed))
                    if fixed != text:
                        with open(p, "w", encoding="utf-8") as fh:
                            fh.write(fixed)
        res_dirs.append(res)
    rtxt = os.path.join(out, "R.txt")
    if os.path.isfile(rtxt) and os.path.getsize(rtxt) > 0:
        with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as fh:
            package = re.search(r'package="([^"]+)"', fh.read()).group(1)
        libraries.append((package, rtxt))

app_res = os.path.join(base, "src", "main", "res")
for root, _, files in os.walk(app_res):
    for f in files:
        if f.endswith(".xml"):
            with open(os.path.join(root, f), encoding="utf-8") as fh:
                ids.update(re.findall(r"@\+id/([A-Za-z0-9_.]+)", fh.read()))
ids_res = os.path.join(work, "ids-overlay", "values")
os.makedirs(ids_res)
with open(os.path.join(ids_res, "ids.xml"), "w", encoding="utf-8") as fh:
    fh.write("<resources>\n" + "".join('<item type="id" name="%s"/>\n' % i for i in sorted(ids)) + "</resources>\n")

cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-M", manifest, "-I", framework,
       "-S", app_res]
for r in res_dirs:
    cmd += ["-S", r]
cmd += ["-S", os.path.dirname(ids_res)]
assets = os.path.join(base, "src", "main", "assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
cmd += ["-J", gen, "--output-text-symbols", target, "-F", os.path.join(target, "resources.ap_")]
result = subprocess.run(cmd, capture_output=True, text=True)
if result.returncode != 0:
    sys.stderr.write(result.stdout + result.stderr)
    sys.exit(result.returncode)

# The library R classes, holding the app's values for each library's own symbols.
values = {}
with open(os.path.join(target, "R.txt"), encoding="utf-8") as fh:
    for line in fh:
        kind, rtype, rname, value = line.rstrip("\n").split(" ", 3)
        values[(rtype, rname)] = (kind, value)
for package, rtxt in libraries:
    by_type = {}
    with open(rtxt, encoding="utf-8") as fh:
        for line in fh:
            parts = line.rstrip("\n").split(" ", 3)
            if len(parts) < 3 or (parts[1], parts[2]) not in values:
                continue  # no value: a resource above API 29
            kind, value = values[(parts[1], parts[2])]
            by_type.setdefault(parts[1], []).append("    public static final %s %s = %s;\n" % (
                kind, parts[2], value if kind == "int" else "new int[] " + value))
    folder = os.path.join(gen, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w", encoding="utf-8") as fh:
        fh.write("package %s;\n\npublic final class R {\n" % package)
        for rtype in sorted(by_type):
            fh.write("  public static final class %s {\n%s  }\n" % (rtype, "".join(by_type[rtype])))
        fh.write("}\n")
