/*
 * Stand-in for JFormDesigner's runtime (not served by any registry): a small working replacement.
 * Builds the components of a FormModel (format: see FormLoader) and binds their events to the target.
 */
package com.jformdesigner.runtime;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.jformdesigner.model.FormModel;

import info.clearthought.layout.TableLayout;

public class FormCreator {
    private final FormModel model;
    private Object target;
    private final Map<String, Object> components = new HashMap<String, Object>();

    public FormCreator(FormModel model) {
        this.model = model;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    public Object create() throws Exception {
        components.clear();
        return build(model.getRoot());
    }

    public Component getComponent(String name) {
        return (Component) components.get(name);
    }

    public JButton getButton(String name) {
        return (JButton) getComponent(name);
    }

    public JLabel getLabel(String name) {
        return (JLabel) getComponent(name);
    }

    public JPanel getPanel(String name) {
        return (JPanel) getComponent(name);
    }

    public JRadioButton getRadioButton(String name) {
        return (JRadioButton) getComponent(name);
    }

    public JTextField getTextField(String name) {
        return (JTextField) getComponent(name);
    }

    public JPasswordField getPasswordField(String name) {
        return (JPasswordField) getComponent(name);
    }

    private Object build(Element e) throws Exception {
        Object bean = Class.forName(e.getAttribute("class"), true, classLoader()).getDeclaredConstructor().newInstance();
        String name = e.getAttribute("name");
        if (!name.isEmpty()) {
            components.put(name, bean);
            if (bean instanceof Component) {
                ((Component) bean).setName(name);
            }
        }
        Container container = bean instanceof JFrame ? ((JFrame) bean).getContentPane()
                : bean instanceof JDialog ? ((JDialog) bean).getContentPane()
                : bean instanceof JWindow ? ((JWindow) bean).getContentPane()
                : bean instanceof Container ? (Container) bean : null;
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element c = (Element) n;
            switch (c.getTagName()) {
            case "layout":
                container.setLayout(layout(c, container));
                break;
            case "property":
                setProperty(bean, c.getAttribute("name"), c.getTextContent());
                break;
            case "event":
                bind(bean, c.getAttribute("name"), c.getAttribute("handler"));
                break;
            case "component":
                Component child = (Component) build(c);
                String constraints = c.hasAttribute("constraints") ? c.getAttribute("constraints") : null;
                if (bean instanceof JScrollPane) {
                    ((JScrollPane) bean).setViewportView(child);
                } else if (bean instanceof JTabbedPane) {
                    ((JTabbedPane) bean).addTab(constraints, child);
                } else if (container.getLayout() == null && constraints != null) {
                    int[] b = ints(constraints, "\\s+");
                    child.setBounds(b[0], b[1], b[2], b[3]);
                    container.add(child);
                } else if (constraints == null) {
                    container.add(child);
                } else {
                    container.add(child, constraints);
                }
                break;
            default:
                throw new Exception("unknown element " + c.getTagName());
            }
        }
        if (bean instanceof Window && !e.hasAttribute("nopack") && !hasProperty(e, "size")) {
            ((Window) bean).pack();
        }
        return bean;
    }

    private static boolean hasProperty(Element e, String name) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals("property")
                    && ((Element) n).getAttribute("name").equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static ClassLoader classLoader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : FormCreator.class.getClassLoader();
    }

    private static java.awt.LayoutManager layout(Element l, Container container) {
        switch (l.getAttribute("type")) {
        case "table":
            TableLayout t = new TableLayout(new double[][] {sizes(l.getAttribute("cols")), sizes(l.getAttribute("rows"))});
            if (l.hasAttribute("hgap")) {
                t.setHGap(Integer.parseInt(l.getAttribute("hgap")));
            }
            if (l.hasAttribute("vgap")) {
                t.setVGap(Integer.parseInt(l.getAttribute("vgap")));
            }
            return t;
        case "border":
            return new BorderLayout();
        case "flow":
            return new FlowLayout();
        case "grid":
            return new GridLayout(Integer.parseInt(l.getAttribute("rows")), Integer.parseInt(l.getAttribute("cols")));
        case "box":
            return new BoxLayout(container, Integer.parseInt(l.getAttribute("axis")));
        default:
            return null;
        }
    }

    private static double[] sizes(String s) {
        String[] parts = s.trim().split("[\\s,]+");
        double[] d = new double[parts.length];
        for (int i = 0; i < parts.length; i++) {
            d[i] = Double.parseDouble(parts[i]);
        }
        return d;
    }

    private static int[] ints(String s, String sep) {
        String[] parts = s.trim().split(sep);
        int[] v = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            v[i] = Integer.parseInt(parts[i].trim());
        }
        return v;
    }

    private static void setProperty(Object bean, String name, String value) throws Exception {
        if (name.startsWith("$client.")) {
            ((javax.swing.JComponent) bean).putClientProperty(name.substring(8), value);
            return;
        }
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        Exception last = null;
        for (Method m : bean.getClass().getMethods()) {
            if (m.getName().equals(setter) && m.getParameterCount() == 1) {
                try {
                    m.invoke(bean, convert(m.getParameterTypes()[0], value, bean));
                    return;
                } catch (IllegalArgumentException | NullPointerException ex) {
                    last = ex;
                } catch (InvocationTargetException ex) {
                    throw (Exception) ex.getCause();
                }
            }
        }
        throw new Exception("no property " + name + " on " + bean.getClass().getName(), last);
    }

    private static Object convert(Class<?> type, String v, Object bean) throws Exception {
        if (type == String.class || type == Object.class) {
            return v;
        }
        if (type == int.class || type == Integer.class) {
            try {
                return Integer.valueOf(v.trim());
            } catch (NumberFormatException ex) {
                try {
                    return bean.getClass().getField(v.trim()).get(null);
                } catch (NoSuchFieldException nf) {
                    return SwingConstants.class.getField(v.trim()).get(null);
                }
            }
        }
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(v.trim());
        }
        if (type == double.class || type == Double.class) {
            return Double.valueOf(v.trim());
        }
        if (type == float.class || type == Float.class) {
            return Float.valueOf(v.trim());
        }
        if (type == Color.class) {
            if (v.trim().startsWith("#")) {
                return new Color(Integer.parseInt(v.trim().substring(1), 16));
            }
            int[] c = ints(v, ",");
            return c.length == 4 ? new Color(c[0], c[1], c[2], c[3]) : new Color(c[0], c[1], c[2]);
        }
        if (type == Dimension.class) {
            int[] d = ints(v, ",");
            return new Dimension(d[0], d[1]);
        }
        if (type == java.awt.Point.class) {
            int[] p = ints(v, ",");
            return new java.awt.Point(p[0], p[1]);
        }
        if (type == Insets.class) {
            int[] i = ints(v, ",");
            return new Insets(i[0], i[1], i[2], i[3]);
        }
        if (type == Font.class) {
            String[] f = v.split(",");
            return new Font(f[0].trim(), Integer.parseInt(f[1].trim()), Integer.parseInt(f[2].trim()));
        }
        if (type == Icon.class || type == javax.swing.ImageIcon.class) {
            String path = v.trim().startsWith("/") ? v.trim().substring(1) : v.trim();
            URL url = classLoader().getResource(path);
            if (url == null) {
                throw new Exception("icon not found: " + v);
            }
            return new ImageIcon(url);
        }
        if (type == Border.class) {
            String[] b = v.trim().split("\\s+");
            if (b[0].equals("line")) {
                Color c = (Color) convert(Color.class, b[1], bean);
                return BorderFactory.createLineBorder(c, b.length > 2 ? Integer.parseInt(b[2]) : 1);
            }
            int[] i = ints(b[1], ",");
            return BorderFactory.createEmptyBorder(i[0], i[1], i[2], i[3]);
        }
        throw new IllegalArgumentException("can't convert to " + type.getName());
    }

    private void bind(Object bean, String event, String handler) throws Exception {
        if (target == null) {
            return;
        }
        for (Method add : bean.getClass().getMethods()) {
            if (!add.getName().startsWith("add") || !add.getName().endsWith("Listener") || add.getParameterCount() != 1) {
                continue;
            }
            Class<?> listener = add.getParameterTypes()[0];
            if (!listener.isInterface()) {
                continue;
            }
            for (Method lm : listener.getMethods()) {
                if (lm.getName().equals(event)) {
                    add.invoke(bean, Proxy.newProxyInstance(classLoader(), new Class<?>[] {listener},
                            new Handler(target, event, findHandler(target.getClass(), handler))));
                    return;
                }
            }
        }
        throw new Exception("no event " + event + " on " + bean.getClass().getName());
    }

    private static Method findHandler(Class<?> cls, String name) throws Exception {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() <= 1) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        throw new Exception("no handler " + name + " in " + cls.getName());
    }

    private static class Handler implements InvocationHandler {
        private final Object target;
        private final String event;
        private final Method method;

        Handler(Object target, String event, Method method) {
            this.target = target;
            this.event = event;
            this.method = method;
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            if (m.getDeclaringClass() == Object.class) {
                switch (m.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return "FormCreator handler " + method.getName();
                }
            }
            if (!m.getName().equals(event)) {
                return null;
            }
            try {
                return method.getParameterCount() == 0 ? method.invoke(target) : method.invoke(target, args[0]);
            } catch (InvocationTargetException ex) {
                throw ex.getCause();
            }
        }
    }
}
