#!/usr/bin/env python3
"""STAND-IN for the Android data binding compiler (androidx.databinding), which no registry serves.

Usage: gen_bindings.py RES_DIR OUT_RES_DIR OUT_JAVA_DIR  (run by scripts/prepare-android.sh)
Copies RES_DIR to OUT_RES_DIR. Each layout whose root is <layout> is written there as the plain
layout aapt compiles, and gets com.lanneza.databinding.<Name>Binding in OUT_JAVA_DIR: a field per
view with an android:id, a setter per <variable> wiring android:onClick="@{() -> var.method()}",
and static bind(View). Nothing else in @{...} is supported.
"""
import os
import re
import shutil
import sys
import xml.etree.ElementTree as ET

PKG = "com.lanneza"
A = "{http://schemas.android.com/apk/res/android}"
CLICK = re.compile(r"^@\{\s*\(\s*\)\s*->\s*(\w+)\.(\w+)\(\s*\)\s*\}$")
VIEW_TAGS = {"View", "ViewGroup", "SurfaceView", "ViewStub", "include", "fragment"}


def camel(name, first_upper):
    parts = [p for p in name.split("_") if p]
    head = parts[0][:1].upper() + parts[0][1:] if first_upper else parts[0]
    return head + "".join(p[:1].upper() + p[1:] for p in parts[1:])


def view_type(tag):
    if "." in tag:
        return tag
    if tag in VIEW_TAGS:
        return "android.view.View" if tag in ("include", "fragment") else "android.view." + tag
    return "android.webkit.WebView" if tag == "WebView" else "android.widget." + tag


def convert(path, fields, clicks, variables, counter):
    for _, (prefix, uri) in ET.iterparse(path, events=["start-ns"]):
        ET.register_namespace(prefix, uri)
    layout = ET.parse(path).getroot()
    root = None
    for child in layout:
        if child.tag == "data":
            for var in child:
                if var.tag != "variable":
                    sys.exit(f"{path}: <{var.tag}> in <data> is not supported")
                variables[var.get("name")] = var.get("type")
        elif root is None:
            root = child
        else:
            sys.exit(f"{path}: <layout> must hold one view besides <data>")
    for view in root.iter():
        m = re.match(r"^@\+?id/(\w+)$", view.get(A + "id", ""))
        if m:
            fields.setdefault(camel(m.group(1), False), (view_type(view.tag), m.group(1)))
        for key, value in list(view.attrib.items()):
            if "@{" not in value:
                continue
            click = CLICK.match(value)
            if key != A + "onClick" or not click:
                sys.exit(f"{path}: {key.replace(A, 'android:')}=\"{value}\" is not supported")
            del view.attrib[key]
            if not m:
                counter[0] += 1
                view.set(A + "id", f"@+id/databinding_click_{counter[0]}")
            clicks.append((click.group(1), click.group(2), re.sub(r"^@\+?id/", "", view.get(A + "id"))))
    return ET.ElementTree(root)


def java(cls, fields, clicks, variables, source):
    out = [f"// Written by stubs/databinding/gen_bindings.py (data binding stand-in) from {source}.",
           f"package {PKG}.databinding;", "",
           f"public class {cls} extends androidx.databinding.ViewDataBinding {{"]
    out += [f"    public final {t} {name};" for name, (t, _) in fields.items()]
    out += ["", f"    private {cls}(android.view.View root) {{", "        super(root);"]
    out += [f"        this.{name} = root.findViewById({PKG}.R.id.{rid});" for name, (_, rid) in fields.items()]
    out += ["    }", "", f"    public static {cls} bind(android.view.View root) {{",
            f"        return new {cls}(root);", "    }"]
    for var, vtype in variables.items():
        out += ["", f"    public void set{var[:1].upper() + var[1:]}(final {vtype} value) {{"]
        out += [f"        onClick({PKG}.R.id.{rid}, () -> value.{method}());"
                for v, method, rid in clicks if v == var]
        out.append("    }")
    out += ["", "    private void onClick(int id, Runnable action) {",
            "        android.view.View view = getRoot().findViewById(id);",
            "        if (view != null) view.setOnClickListener(v -> action.run());", "    }"]
    for v, _, _ in clicks:
        if v not in variables:
            sys.exit(f"{source}: @{{}} names {v}, which is no <variable>")
    return "\n".join(out + ["}", ""])


def main(res, out_res, out_java):
    shutil.rmtree(out_res, ignore_errors=True)
    shutil.copytree(res, out_res)
    layouts = {}
    for d in sorted(os.listdir(res)):
        if d == "layout" or d.startswith("layout-"):
            for f in sorted(os.listdir(os.path.join(res, d))):
                path = os.path.join(res, d, f)
                if f.endswith(".xml") and ET.parse(path).getroot().tag == "layout":
                    layouts.setdefault(f[:-4], []).append((d, f))
    pkg_dir = os.path.join(out_java, *PKG.split("."), "databinding")
    os.makedirs(pkg_dir, exist_ok=True)
    counter = [0]
    for name, files in layouts.items():
        fields, variables, clicks = {}, {}, []
        for d, f in files:
            tree = convert(os.path.join(res, d, f), fields, clicks, variables, counter)
            tree.write(os.path.join(out_res, d, f), encoding="utf-8", xml_declaration=True)
        cls = camel(name, True) + "Binding"
        with open(os.path.join(pkg_dir, cls + ".java"), "w") as out:
            out.write(java(cls, fields, list(dict.fromkeys(clicks)), variables, f"{d}/{f}"))


if __name__ == "__main__":
    main(*sys.argv[1:4])
