/*
 * Stand-in for JFormDesigner's runtime (not served by any registry): a small working replacement.
 * FormModel holds the parsed XML of one .jfd form; see FormLoader for the format.
 */
package com.jformdesigner.model;

import org.w3c.dom.Element;

public class FormModel {
    private final Element root;

    public FormModel(Element root) {
        this.root = root;
    }

    public Element getRoot() {
        return root;
    }
}
