#!/usr/bin/env python3
"""Finds the first-commit files that don't compile yet (and those that need them), by compiling the tree
with javac against the build's class path and leaving out each file with an error until the rest compiles.
  .ci/excludes.py                 print the count and write the errors of every round to <tmp>/errors.txt
  .ci/excludes.py --write         also rewrite the pom's compiler excludes block
  .ci/excludes.py --show PATTERN  print the errors of the files whose path contains PATTERN
Needs one `mvn -q generate-sources` first (the patched PullToRefresh sources in target/)."""
import os, re, subprocess, sys, tempfile
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
tmp = tempfile.mkdtemp(prefix='excludes-')
cpfile = 'target/classpath.txt'
if not os.path.exists(cpfile):
    subprocess.run(['mvn', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=' + cpfile,
                    '-Dmdep.includeScope=compile'], check=True, stdout=subprocess.DEVNULL)
cp = open(cpfile).read().strip()
ptr = 'target/apklib/pulltorefresh'
os.makedirs(tmp + '/r')
subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--extra-packages', 'com.handmark.pulltorefresh.library',
                '-M', 'src/main/AndroidManifest.xml', '-S', 'src/main/res', '-S', ptr + '/res',
                '-I', '/usr/share/android-framework-res/framework-res.apk', '-J', tmp + '/r'], check=True)
own = []
for d in ['src/main/java']:
    for dp, dn, fn in os.walk(d):
        own += [os.path.join(dp, f) for f in fn if f.endswith('.java')]
own = [f for f in own if not re.search(r'/com/lanlaren/huairen/R(\.\d)?\.java$', f)]
fixed = []
for d in [tmp + '/r', ptr + '/src', 'stubs/java']:
    for dp, dn, fn in os.walk(d):
        fixed += [os.path.join(dp, f) for f in fn if f.endswith('.java')]
excluded, log = set(), []
while True:
    args = tmp + '/args'
    open(args, 'w').write('\n'.join(fixed + [f for f in own if f not in excluded]))
    r = subprocess.run(['javac', '-proc:none', '-nowarn', '-encoding', 'UTF-8', '-Xmaxerrs', '100000', '-d', tmp + '/out',
                        '-cp', cp, '@' + args], capture_output=True, text=True)
    log.append(r.stderr)
    bad = set(m.group(1) for m in re.finditer(r'^(\S+\.java):\d+: error:', r.stderr, re.M))
    if r.returncode == 0:
        break
    if not bad or bad - set(own):
        print(r.stderr[:20000]); print('errors outside the first commit\'s files (stubs, R, PullToRefresh): fix those first'); sys.exit(1)
    excluded |= bad
open(tmp + '/errors.txt', 'w').write('\n'.join(log))
print('compiles: %d of %d first-commit files; out: %d (errors: %s/errors.txt)' % (len(own) - len(excluded), len(own), len(excluded), tmp))
if '--show' in sys.argv:
    pat = sys.argv[sys.argv.index('--show') + 1]
    for block in log:
        cur = None
        for line in block.splitlines():
            m = re.match(r'^(\S+\.java):\d+: error:', line)
            if m: cur = pat in m.group(1)
            elif re.match(r'^\d+ errors?$', line): cur = False
            if cur: print(line)
if '--write' in sys.argv:
    rel = sorted(os.path.relpath(f, 'src/main/java') for f in excluded)
    block = ''.join('            <exclude>%s</exclude>\n' % f for f in rel)
    s = open('pom.xml').read()
    s = re.sub(r'(<!-- BEGIN not yet compiling: see README -->\n).*?(\s*<!-- END)', lambda m: m.group(1) + block.rstrip('\n') + m.group(2), s, flags=re.S)
    open('pom.xml', 'w').write(s)
