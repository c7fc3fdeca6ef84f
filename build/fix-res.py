"""Changes to the AARs' resources (made in the unpacked copies) that Debian's aapt needs."""
import os, re, shutil, sys

work = sys.argv[1]
macros = {}
files = []
for root, dirs, names in os.walk(work):
    if os.path.basename(root) == 'res':
        for d in list(dirs):
            m = re.search(r'-v(\d+)', d)
            if m and int(m.group(1)) >= 31:
                shutil.rmtree(os.path.join(root, d))
                dirs.remove(d)
    files += [os.path.join(root, n) for n in names if n.endswith('.xml') and '/res/' in root + '/']
for f in files:
    text = open(f, encoding='utf-8').read()
    for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
        macros[name] = value
for f in files:
    text = open(f, encoding='utf-8').read()
    new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    new = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], new)
    new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
    new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
    new = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', new)
    new = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen">\2</item>', new)
    new = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', new)
    new = re.sub(r'\s*android:lStar="[^"]*"', '', new)
    if '/layout' in f:
        new = new.replace('"@id/', '"@+id/')
    if new != text:
        open(f, 'w', encoding='utf-8').write(new)
