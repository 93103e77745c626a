#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins each resource that res/ defines to the id that the
given R classes (cn.com.zaldevo.mooc.R, com.jalnorio.mooc.mediaplayer.R, com.jalnorio.mediaplayer.R)
give it, so that aapt keeps their numeric ids. Run it after adding a resource: python3 .ci/pin-ids.py"""
import os, re, glob
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
given = {}
for path in ['src/main/java/cn/com/zaldevo/mooc/R.java', 'src/main/java/com/jalnorio/mooc/mediaplayer/R.java',
             'src/main/java/com/jalnorio/mediaplayer/R.java']:
    kind = None
    for line in open(path, encoding='utf-8'):
        m = re.search(r'class (\w+)\s*\{', line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r'int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line)
        if m and kind != 'styleable':
            given[(kind, m.group(1))] = int(m.group(2), 0)
found = set()
value_ids = set()
values_tags = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
               'bool': 'bool', 'array': 'array', 'string-array': 'array', 'integer-array': 'array',
               'integer': 'integer', 'drawable': 'drawable'}
for path in glob.glob('src/main/res/*/*'):
    folder = os.path.basename(os.path.dirname(path)).split('-')[0]
    name = os.path.basename(path).split('.')[0]
    text = open(path, encoding='utf-8', errors='ignore').read() if path.endswith('.xml') else ''
    if folder == 'values':
        if path.endswith('public.xml'):
            continue
        for tag, nm in re.findall(r'<([\w-]+)\s[^>]*?name="([^"]+)"', text):
            if tag in values_tags:
                found.add((values_tags[tag], nm.replace('.', '_')))
            elif tag == 'item':
                m = re.search(r'<item\s[^>]*?name="%s"[^>]*type="(\w+)"' % re.escape(nm), text) or \
                    re.search(r'<item\s[^>]*?type="(\w+)"[^>]*name="%s"' % re.escape(nm), text)
                if m:
                    found.add((m.group(1), nm))
                    if m.group(1) == 'id':
                        value_ids.add(nm)
    else:
        found.add((folder, name))
    for nm in re.findall(r'@\+id/(\w+)', text):
        found.add(('id', nm))
lines = ['<?xml version="1.0" encoding="utf-8"?>',
         '<!-- Written by .ci/pin-ids.py: the ids that the given R classes name. -->', '<resources>']
for kind, nm in sorted(found):
    if (kind, nm) in given:
        xml_name = nm
        if kind == 'style':
            m = re.findall(r'<style\s+name="([^"]+)"', ''.join(open(p, encoding='utf-8').read() for p in glob.glob('src/main/res/values*/*.xml') if not p.endswith('public.xml')))
            xml_name = next((s for s in m if s.replace('.', '_') == nm), nm)
        lines.append('    <public type="%s" name="%s" id="0x%08x" />' % (kind, xml_name, given[(kind, nm)]))
        if kind == 'id' and nm not in value_ids:  # an id that only layouts name (@+id) is declared here, or aapt calls it undefined
            lines.append('    <item type="id" name="%s" />' % nm)
lines.append('</resources>')
open('src/main/res/values/public.xml', 'w', encoding='utf-8').write('\n'.join(lines) + '\n')
