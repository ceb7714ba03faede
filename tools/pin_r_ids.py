#!/usr/bin/env python3
"""Pins the numbers of com.nordenia.wlbcarsale.R into the resource table that aapt builds.

Writes <out>/values/public.xml (a <public> line for every R.java name that res/ defines) and
<out>/values/ids.xml (the pinned ids, which aapt must meet in values before the layouts).
Usage: pin_r_ids.py <R.java> <res dir> <out dir>
"""
import os
import re
import sys

r_java, res, out = sys.argv[1:4]

numbers = {}
kind = None
for line in open(r_java, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+)\s*=\s*(\w+)\s*;', line)
    if m and kind != 'styleable':
        numbers[(kind, m.group(1))] = int(m.group(2), 0)

defined = set()
for folder in os.listdir(res):
    kind = folder.split('-')[0]
    for name in os.listdir(os.path.join(res, folder)):
        path = os.path.join(res, folder, name)
        text = open(path, encoding='utf-8', errors='ignore').read() if name.endswith('.xml') else ''
        if kind == 'values':
            for tag, rname in re.findall(r'<(\w[\w-]*)\s+name="([\w.]+)"', text):
                if tag == 'item':
                    m = re.search(r'<item\s+name="%s"\s+type="(\w+)"|<item\s+type="(\w+)"\s+name="%s"' % (rname, rname), text)
                    tag = (m.group(1) or m.group(2)) if m else tag
                tag = {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': 'styleable'}.get(tag, tag)
                defined.add((tag, rname.replace('.', '_')))
        else:
            defined.add((kind, name.split('.')[0]))
        for rname in re.findall(r'@\+id/(\w+)', text):
            defined.add(('id', rname))

pins = sorted((k, n, v) for (k, n), v in numbers.items() if (k, n) in defined)
os.makedirs(os.path.join(out, 'values'), exist_ok=True)
with open(os.path.join(out, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for k, n, v in pins:
        f.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (k, n, v))
    f.write('</resources>\n')
with open(os.path.join(out, 'values', 'ids.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for k, n, v in pins:
        if k == 'id':
            f.write('    <item type="id" name="%s"/>\n' % n)
    f.write('</resources>\n')
