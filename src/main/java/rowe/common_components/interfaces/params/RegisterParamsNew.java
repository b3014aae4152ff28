package rowe.common_components.interfaces.params;

import java.awt.Image;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTextField;

import com.jformdesigner.runtime.FormCreator;

import rowe.common_components.Logging;
import rowe.common_components.interfaces.ImageInterface;

/**
 * Binds the parameter widgets of the forms (named <section>_<param>, optionally with a digit) to their
 * Param, passes parameter changes to the registered Notify objects, and is the global busy lock:
 * setButtons(false) disables every registered widget until setButtons(true).
 */
public class RegisterParamsNew {
    public static boolean function_not_active = true;
    public static boolean xtra_layout = false;

    private static RegisterParamsNew instance;

    /** Bound widgets -> {section, name}; one shared Param per "section.name". */
    private final Map<ParameterInterface, String[]> bound = new ConcurrentHashMap<ParameterInterface, String[]>();
    private final Map<String, Param> params = new ConcurrentHashMap<String, Param>();
    private final Map<String, List<Notify>> notify = new ConcurrentHashMap<String, List<Notify>>();
    private final List<NotifyActiveStatus> active = new CopyOnWriteArrayList<NotifyActiveStatus>();
    /** Widgets setButtons switches, with their tag ("" or "raw_mode"). */
    private final Map<JComponent, String> widgets = new ConcurrentHashMap<JComponent, String>();
    /** Bindings waiting while this thread hands out Params (a widget's setParam may build another form). */
    private static final ThreadLocal<List<Object[]>> pending = new ThreadLocal<List<Object[]>>();

    public static synchronized RegisterParamsNew getInstance() {
        if (instance == null) {
            instance = new RegisterParamsNew();
        }
        return instance;
    }

    /** Hands every ParameterInterface widget of the form its Param. */
    public void registerParamsNew(FormCreator formCreator) {
        Map<String, Object> components;
        try {
            Field f = FormCreator.class.getDeclaredField("components");
            f.setAccessible(true);
            components = (Map<String, Object>) f.get(formCreator);
        } catch (ReflectiveOperationException e) {
            Logging.getLogger().error("registerParamsNew: " + e);
            return;
        }
        Map<ParameterInterface, String[]> found = new LinkedHashMap<ParameterInterface, String[]>();
        for (Map.Entry<String, Object> c : components.entrySet()) {
            int i = c.getKey().indexOf('_');
            if (c.getValue() instanceof ParameterInterface && i > 0) {
                found.put((ParameterInterface) c.getValue(), new String[] { c.getKey().substring(0, i), c.getKey().substring(i + 1) });
            }
        }
        for (String section : sections(found)) {
            fetch(section);
        }
        List<Object[]> queue = pending.get();
        boolean outer = queue == null;
        if (outer) {
            queue = new ArrayList<Object[]>();
            pending.set(queue);
        }
        for (Map.Entry<ParameterInterface, String[]> e : found.entrySet()) {
            String[] key = e.getValue();
            if (!params.containsKey(key[0] + "." + key[1])) {
                key[1] = key[1].replaceAll("\\d+$", "");
            }
            Param p = params.get(key[0] + "." + key[1]);
            if (p == null) {
                Logging.getLogger().error("no parameter for widget " + key[0] + "_" + key[1]);
                continue;
            }
            bound.put(e.getKey(), key);
            queue.add(new Object[] { e.getKey(), p });
        }
        if (outer) {
            try {
                for (int i = 0; i < queue.size(); i++) {
                    ((ParameterInterface) queue.get(i)[0]).setParam((Param) queue.get(i)[1]);
                }
            } finally {
                pending.remove();
            }
        }
    }

    private static Set<String> sections(Map<ParameterInterface, String[]> m) {
        Set<String> s = new LinkedHashSet<String>();
        for (String[] key : m.values()) {
            s.add(key[0]);
        }
        return s;
    }

    /** Reads a section from the server into the shared Params. */
    private void fetch(String section) {
        try {
            for (Param p : ImageInterface.get().getParamObjs(section).values()) {
                Param old = params.putIfAbsent(section + "." + p.getName(), p);
                if (old != null) {
                    old.update(p);
                }
            }
        } catch (Exception e) {
            Logging.getLogger().error("parameters of " + section + ": " + e.getMessage());
        }
    }

    /** Re-reads every bound or watched parameter, re-sets its widgets and tells its Notify objects. */
    public String updateAll() {
        Set<String> secs = sections(bound);
        notify.keySet().forEach(k -> secs.add(k.substring(0, k.indexOf('.'))));
        for (String section : secs) {
            fetch(section);
        }
        for (Map.Entry<ParameterInterface, String[]> e : bound.entrySet()) {
            e.getKey().setParam(params.get(e.getValue()[0] + "." + e.getValue()[1]));
        }
        for (String k : notify.keySet()) {
            Param p = params.get(k);
            if (p != null) {
                paramChanged(p.getSection(), p.getName(), p.value);
            }
        }
        return "ready";
    }

    public void registerNotifyObj(Notify obj, String section, String name) {
        notify.computeIfAbsent(section + "." + name, k -> new CopyOnWriteArrayList<Notify>()).add(obj);
    }

    /** Tells the Notify objects registered for section.name. */
    public void paramChanged(String section, String name, String value) {
        for (Notify n : notify.getOrDefault(section + "." + name, List.of())) {
            n.paramChanged(section, name, value);
        }
    }

    public void registerNotifyActive(NotifyActiveStatus obj) {
        active.add(obj);
    }

    public void registerButtons(JButton b) {
        put(b, "");
    }

    public void registerButtons(JButton b, String tag) {
        put(b, tag);
    }

    public void registerTextFields(JTextField tf) {
        put(tf, "");
    }

    public void registerComponent(JTextField c, String tag) {
        put(c, tag);
    }

    public void registerLists(JList l) {
        put(l, "");
    }

    public void removeRegisteredButtons(JButton b) {
        put(b, null);
    }

    public void removeRegisteredTextFields(JTextField tf) {
        put(tf, null);
    }

    /** Fields the forms don't hold stay null: they are not registered. */
    private void put(JComponent c, String tag) {
        if (c != null && tag != null) {
            widgets.put(c, tag);
        } else if (c != null) {
            widgets.remove(c);
        }
    }

    /** false while a long or remote function runs: every registered widget is disabled. */
    public void setButtons(boolean enabled) {
        function_not_active = enabled;
        for (JComponent c : widgets.keySet()) {
            c.setEnabled(enabled);
        }
        for (ParameterInterface w : bound.keySet()) {   // parameter widgets a panel switches with the client property "enabled"
            Object on = ((JComponent) w).getClientProperty("enabled");
            if (on != null) {
                ((JComponent) w).setEnabled(enabled && (Boolean) on);
            }
        }
        for (NotifyActiveStatus n : active) {
            n.setNotifiedActiveStatus(enabled);
        }
    }

    /** The icon at the size of the layout in use (three quarters for -xtra_layout). */
    public Icon changeIconSizes(Icon icon) {
        if (!xtra_layout) {
            return icon;
        }
        return new ImageIcon(((ImageIcon) icon).getImage().getScaledInstance(icon.getIconWidth() * 3 / 4, icon.getIconHeight() * 3 / 4, Image.SCALE_SMOOTH));
    }
}
