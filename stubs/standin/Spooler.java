/*
 * Part of the scanner stand-in (stubs/standin): the print spooler, spooler.* calls (first argument the session
 * id). Printing adds a job (its pages kept in <data>/spool/<id>); each printer prints one job at a time, a page
 * every -Dstandin.page_seconds (default 5) seconds. Every state change (PENDING, RUNNING, STOPPED, CANCELED,
 * FINISHED) goes as "spooler&state_changed&<id>&<state>" to all port-10001 listeners.
 *   jobs(list: active|other = done) -> [{id, user, created, printer, size, state, state_info, pages,
 *   pages_printed, priority}]   printerJobs(printer) -> active jobs of it   hold(hold|resume, id)   cancel(id)
 *   cancelAll()
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.*;

import org.apache.xmlrpc.XmlRpcException;

public class Spooler {
    static final int SECONDS = Integer.getInteger("standin.page_seconds", 5);
    static final List<Map<String, Object>> jobs = new ArrayList<>();
    static final Map<Object, Integer> ticks = new HashMap<>();
    static int next = 1;
    static final Timer timer = new Timer("standin-spooler", true);

    static {
        timer.schedule(new TimerTask() { public void run() { tick(); } }, 1000, 1000);
    }

    static synchronized int add(Session s, String printer, List<BufferedImage> pages, int dpi, int copies) throws XmlRpcException {
        int id = next++;
        long size = 0;
        for (int i = 0; i < pages.size(); i++) {
            File f = new File(ScannerStandIn.data, "spool/" + id + "/" + (i + 1) + ".png");
            ImageHandler.save(List.of(pages.get(i)), dpi, f, (sec, n) -> n.equals("file_format") ? "png" : "", "print");
            size += f.length();
        }
        Map<String, Object> j = new HashMap<>(Map.of("id", id, "user", AccountHandler.user(s), "created", "" + System.currentTimeMillis() / 1000.0,
                "printer", printer, "size", (int) size, "state_info", "", "pages", pages.size() * copies, "pages_printed", 0, "priority", 50));
        jobs.add(j);
        state(j, "PENDING");
        return id;
    }

    static List<File> files(int id) {
        File[] l = new File(ScannerStandIn.data, "spool/" + id).listFiles();
        List<File> f = new ArrayList<>(Arrays.asList(l == null ? new File[0] : l));
        f.sort(Comparator.comparingInt(x -> Integer.parseInt(x.getName().replace(".png", ""))));
        return f;
    }

    static void state(Map<String, Object> j, String state) {
        j.put("state", state);
        String line = "spooler&state_changed&" + j.get("id") + "&" + state;
        MessageService.sendAll(line);   // the job list's (AppCon) id is its own, unknown here
    }

    static boolean active(Map<String, Object> j) {
        return List.of("PENDING", "RUNNING", "STOPPED").contains(j.get("state"));
    }

    /** A second of printing: the first job of each printer that is not stopped moves on. */
    static synchronized void tick() {
        Set<Object> busy = new HashSet<>();
        for (Map<String, Object> j : jobs) {
            Object st = j.get("state");
            if (!st.equals("PENDING") && !st.equals("RUNNING") || !busy.add(j.get("printer"))) continue;
            if (st.equals("PENDING")) state(j, "RUNNING");
            int t = ticks.merge(j.get("id"), 1, Integer::sum), pages = (Integer) j.get("pages");
            j.put("pages_printed", Math.min(pages, t / SECONDS));
            if (t >= pages * SECONDS) state(j, "FINISHED");
        }
    }

    static synchronized Map<String, Object> job(String id) throws XmlRpcException {
        for (Map<String, Object> j : jobs) if (j.get("id").toString().equals(id)) return j;
        throw new XmlRpcException(7, "no job " + id);
    }

    public synchronized Object[] jobs(String sid, String list) {
        return jobs.stream().filter(j -> active(j) == list.equals("active")).map(HashMap::new).toArray();
    }

    public synchronized Object[] printerJobs(String sid, String printer) {
        return jobs.stream().filter(j -> active(j) && j.get("printer").equals(printer)).map(HashMap::new).toArray();
    }

    public synchronized void hold(String sid, String action, String id) throws XmlRpcException {
        Map<String, Object> j = job(id);
        if (active(j)) state(j, action.equals("hold") ? "STOPPED" : "PENDING");
    }

    public synchronized void cancel(String sid, String id) throws XmlRpcException {
        Map<String, Object> j = job(id);
        if (active(j)) state(j, "CANCELED");
    }

    public synchronized void cancelAll(String sid) {
        for (Map<String, Object> j : jobs) if (active(j)) state(j, "CANCELED");
    }
}
