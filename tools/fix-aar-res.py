#!/usr/bin/env python3
"""Rewrites a copy of an AAR's res/ so that Debian's aapt (aapt1) reads it; the meaning stays the same.
Usage: fix-aar-res.py RES_DIR"""
import os, re, sys

res = sys.argv[1]
files = [os.path.join(d, f) for d, _, fs in os.walk(res) for f in fs if f.endswith(".xml")]
text = {f: open(f, encoding="utf-8").read() for f in files}

# <macro name="x">value</macro> (aapt2 only): inline each use of @macro/x
macro = re.compile(r'<macro name="([^"]+)">(.*?)</macro>\s*', re.S)
macros = {}
for f, t in text.items():
    for name, value in macro.findall(t):
        macros[name] = value.strip()
    text[f] = macro.sub("", t)
for _ in range(5):
    for name in macros:
        macros[name] = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), macros[name])

for f, t in text.items():
    t = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), t)
    if os.path.basename(os.path.dirname(f)).startswith("values"):
        t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
        t = t.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
        t = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                   r'<item type="dimen" format="fraction" name="\1">\2</item>', t)
        t = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", t)
        t = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", t)
    elif os.path.basename(os.path.dirname(f)).startswith("layout"):
        t = t.replace('"@id/', '"@+id/')
    open(f, "w", encoding="utf-8").write(t)
