#!/usr/bin/env python3
"""Dev-time helper: edit the source exclusion list in pom.xml (between EXCLUDES BEGIN / END).

    python3 tools/excludes.py list                 print the excluded paths
    python3 tools/excludes.py add PATH...          exclude files (paths relative to src/main/java)
    python3 tools/excludes.py remove PATH...       bring files back into the build
"""
import re, sys

POM = "pom.xml"
BEGIN, END = "<!-- EXCLUDES BEGIN -->", "<!-- EXCLUDES END -->"


def load():
    s = open(POM).read()
    a, b = s.index(BEGIN) + len(BEGIN), s.index(END)
    return s, a, b, re.findall(r"<exclude>([^<]+)</exclude>", s[a:b])


def save(s, a, b, paths):
    ind = " " * 20
    block = "".join(f"\n{ind}<exclude>{p}</exclude>" for p in sorted(set(paths)))
    open(POM, "w").write(s[:a] + block + "\n" + ind + s[b:])


def main():
    cmd, args = sys.argv[1], [p.removeprefix("src/main/java/") for p in sys.argv[2:]]
    s, a, b, paths = load()
    if cmd == "list":
        print("\n".join(paths))
    elif cmd == "add":
        save(s, a, b, paths + args)
    elif cmd == "remove":
        save(s, a, b, [p for p in paths if p not in set(args)])


main()
