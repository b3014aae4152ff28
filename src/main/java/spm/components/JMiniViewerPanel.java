/*
 * Shows a scaled-down copy of the scanned image with a red selection rectangle that the user can
 * draw, move or resize, and keeps that rectangle in step with selection values held in full-image
 * pixels. The mouse handlers work in panel pixels on the shared fields x, y, w and h. On release
 * they multiply the rectangle by factor and pass it to ScanManager.setImageByParams. The reverse
 * path runs through setImageParams and calcImageParams: they divide incoming full-image values by
 * factor, correct them for rotation and mirror changes since the previous call, and leave a
 * full-image result in cursor_params. paintComponent draws the rectangle and, while the cut slider
 * is on, shades the area outside the cut lines.
 */
package spm.components;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.J_OwnXBusyLabel;
import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.interfaces.ImageInfo;
import rowe.common_components.interfaces.params.Set_Get_Param;

import spm.ScanManager;
import spm.gui.Viewer;
import spm.panels.Panel_toolbar_edit;
import spm.panels.Panel_toolbar_viewer;

/**
 * Die Klasse stellt das MiniViewer-Panel dar
 */
public class JMiniViewerPanel extends JPanel {

    /**
     * Single shared panel handed out by getInstance; null until the first call.
     */
    private static JMiniViewerPanel instance = null;
    /**
     * Thumbnail being shown; while it is null, mouse gestures and selection drawing are skipped.
     */
    private Image img;
    /**
     * x is the left edge of the selection in panel pixels; x_move, x_move_left and x_move_right
     * keep the value x had when a move or resize began, and x_diff holds the grab offset of a move
     * or the width at the start of a resize.
     */
    private int x, x_move, x_move_left, x_move_right, x_diff;
    /**
     * Vertical counterparts of the x fields: y is the top edge in panel pixels, and y_diff holds
     * the grab offset of a move or the height at the start of a top or bottom resize.
     */
    private int y, y_move, y_move_up, y_move_down, y_diff;
    /**
     * Selection width and height in panel pixels; 0 means no selection.
     */
    private int w, h;
    /**
     * Rectangle saved at each left press, so that a plain click with no selection to re-center can
     * put it back.
     */
    private int old_x, old_y, old_w, old_h;
    /**
     * Rectangle as last sent or recomputed; checkMiniXWithTemps compares against it, and
     * calcImageParams falls back to tmp_x when mirroring is switched off.
     */
    private int tmp_x, tmp_y, tmp_w, tmp_h;
    /**
     * Cut-slider line positions, already divided by factor into panel pixels.
     */
    private int line_left = 0, line_right = 0, line_top = 0, line_bottom = 0;
    /**
     * Rotation seen on the previous calcImageParams call; -1 means none recorded yet, which
     * several rotation branches test for. When the mini viewer is hidden it is loaded from the
     * print configuration instead.
     */
    private int rotation = -1;
    /**
     * Mirror state seen on the previous calcImageParams call, first read from the toolbar when
     * this panel is created; comparing it with the toolbar shows whether mirroring changed.
     */
    private boolean mirror = Panel_toolbar_edit.getInstance().getMirror();
    /**
     * True while the action icon is visible; all mouse handling is skipped then.
     */
    private boolean function_active = false;
    /**
     * Ratio of full image size to thumbnail size; panel pixels times factor give full-image
     * pixels.
     */
    private float factor;
    /**
     * Set by a press that starts a move or resize, and cleared by the first drag event, which uses
     * it to capture x_diff or y_diff exactly once.
     */
    private boolean left_click_move = false;
    /**
     * image_params is true once a selection exists; move_image true keeps paintComponent from
     * rebuilding the rectangle from the gesture points; the move_it flags are set by mouseMoved
     * from where the pointer lies relative to the selection.
     */
    private boolean image_params = false, move_image = false, move_it = false, move_it_left = false,
            move_it_right = false, move_it_up = false, move_it_down = false;
    /**
     * Whether the mini viewer is shown; when false most setters do nothing and getPanelWidth and
     * getPanelHeight report 100.
     */
    private boolean show_miniviewer = false;
    /**
     * Press point and latest pointer point of the current gesture; point_start is null outside a
     * gesture.
     */
    private Point point_start, point_current;
    private ImageInfo img_info;
    /**
     * Half-width in pixels of the band around each selection edge in which the pointer switches to
     * a resize cursor.
     */
    private static int cursor_border = 3;
    private Cursor cursor;
    private JPanel panel_ActionIcon = new JPanel();
    private J_OwnXBusyLabel label_animation = new J_OwnXBusyLabel();
    /**
     * Result of calcImageParams in full-image pixels, in the order: cursor x, y, w, h, corrected
     * x.
     */
    private double[] cursor_params;
    /**
     * Last positive factor, used in place of factor whenever factor is zero, negative or NaN.
     */
    private float old_factor;

    /**
     * The panel is shown when ScanManager.software is "desktop" or touch display of the mini
     * viewer is enabled. When hidden, rotation starts at the configured print rotation, with
     * "auto" read as 0, instead of -1.
     */
    public JMiniViewerPanel() {
        boolean showMiniViewerTouch = Set_Get_Param.getInstance().getShowMiniViewerTouch();
        show_miniviewer = (ScanManager.software.equals("desktop")) || (showMiniViewerTouch);
        initComponent();
        setVisible(show_miniviewer);
        if (!show_miniviewer) {
            String s = Set_Get_Param.getInstance().getparamvalue("print", "rotation");
            if (s.toLowerCase().equals("auto"))
                s = "0";
            rotation = Integer.valueOf(s);
        }
    }

    /**
     * Creates the panel on the first call and returns that same panel afterwards.
     */
    public static JMiniViewerPanel getInstance() {
        if (instance == null)
            instance = new JMiniViewerPanel();
        return instance;
    }

    /**
     * Initialisiert dieses Panel
     */
    private void initComponent() {
        // With a null layout the action icon appears only where setActionIcon places it with
        // explicit bounds.
        setLayout(null);
        setBackground(Color.gray);

        /*
         * ActionIcon
         */
        panel_ActionIcon.setSize(35, 35);
        panel_ActionIcon.setOpaque(false);
        panel_ActionIcon.add(label_animation);
        panel_ActionIcon.setVisible(false);
        add(panel_ActionIcon);

        // The custom cursor image is loaded from the classpath, with its hotspot at (16, 16).
        ClassLoader classLoader = getClass().getClassLoader();
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Image image = toolkit.createImage(classLoader.getResource("rowe/common_components/gui/images/cursor_viewer.gif"));
        cursor = toolkit.createCustomCursor(image, new Point(16, 16), "cursorName");
        setCursor(cursor);
        setMaximumSize(new Dimension(100, 100));

        addMouseListener(new MouseAdapter() {

            // A left press inside the image starts a gesture; only the right and bottom limits are
            // checked. The mode follows the flags mouseMoved set last, tested in the order move,
            // left, right, top, bottom, so near a corner the first set flag wins. While the
            // polygon function is on, a message is shown instead, whether or not function_active
            // is set.
            @Override
            public void mousePressed(MouseEvent e) {
                if (!function_active && (!Panel_toolbar_edit.getInstance().getPolygon())) {
                    if ((e.getButton() == MouseEvent.BUTTON1) && (img != null) && (e.getX() <= img.getWidth(null)
                            && e.getY() <= img.getHeight(null))) {
                        // Lets mouseReleased restore the rectangle when the click turns out to be
                        // a plain click without a selection.
                        saveOldValues();
                        /*
                         * Selektion wird verschoben
                         */
                        if (move_it) {
                            // Remember the old origin; x and y take the click point for now, and
                            // the first drag event turns the difference into the grab offset.
                            x_move = x;
                            y_move = y;
                            x = e.getX();
                            y = e.getY();
                            left_click_move = true;
                        }
                        /*
                         * linke Seite der Selektion wird geändert
                         */
                        else if (move_it_left) {
                            // Left edge at press time; together with the start width it fixes the
                            // right edge while the left side is dragged.
                            x_move_left = x;
                            left_click_move = true;
                        }
                        /*
                         * rechte Seite der Selektion wird geändert
                         */
                        else if (move_it_right) {
                            // Right resize measures the new width from this left edge.
                            x_move_right = x;
                            left_click_move = true;
                        }
                        /*
                         * obere Seite der Selektion wird geändert
                         */
                        else if (move_it_up) {
                            // Top edge at press time; together with the start height it fixes the
                            // bottom edge while the top side is dragged.
                            y_move_up = y;
                            left_click_move = true;
                        }
                        /*
                         * untere Seite der Selektion wird geändert
                         */
                        else if (move_it_down) {
                            // Bottom resize measures the new height from this top edge.
                            y_move_down = y;
                            left_click_move = true;
                        } else {
                            // No handle under the pointer: a new rectangle starts at the press
                            // point. Clearing move_image lets paintComponent rebuild it from
                            // point_start and point_current while dragging.
                            x = e.getX();
                            y = e.getY();
                            move_image = false;
                        }
                        point_start = e.getPoint();
                    }
                } else if (Panel_toolbar_edit.getInstance().getPolygon())
                    Popup_message_viewer.getInstance().show_popup("not_possible_polygon_function_active");
            }

            // Ends a left-button gesture. After a drag, the rectangle is scaled by factor into
            // full-image pixels and sent to ScanManager; with factor 10, a selection (15, 8, 40,
            // 30) is sent as (150, 80, 400, 300). A click without a drag re-centers an existing
            // selection on the pointer.
            @Override
            public void mouseReleased(MouseEvent e) {
                if (!function_active) {
                    if (e.getButton() == MouseEvent.BUTTON1) {
                        if (img != null && point_start != null) {
                            point_current = e.getPoint();
                            /*
                             * Wenn der Startpunkt ungleich dem aktuellen Punkt ist (Selektion ist aufgezogen worden)
                             */
                            if (!point_start.equals(point_current) && (w > 0 || h > 0)) {
                                // left_click_move is still true only if no drag event consumed it;
                                // a move or resize press without a drag sends nothing unless
                                // image_params and move_it are both set.
                                if ((image_params && move_it) || (!left_click_move)) {
                                    ScanManager.getInstance().setImageByParams((int) (x * factor), (int) (y * factor), (int) (w * factor),
                                            (int) (h * factor));
                                    // Record what was sent, for the tolerance check in
                                    // calcImageParams.
                                    setTmpValues();
                                }
                            } else {
                                /*
                                 * Zentriere die Selektion, auf der Position an der Mause losgelassen wird, wenn schon eine Selektion vorhanden ist
                                 * => Cursor wird nicht im MiniViewer angezeigt.
                                 */
                                if ((w > 0) && (h > 0)) {
                                    // Center on the pointer, then clamp into the thumbnail; with
                                    // w=40 and h=30, a release at (10, 100) gives x=-10, clamped
                                    // to 0, and y=85.
                                    x = e.getX() - w / 2;
                                    y = e.getY() - h / 2;
                                    if (x < 0)
                                        x = 0;
                                    if (y < 0)
                                        y = 0;
                                    if ((x + w) > img.getWidth(null)) {
                                        x = img.getWidth(null) - w;
                                    }
                                    if ((y + h) > img.getHeight(null)) {
                                        y = img.getHeight(null) - h;
                                    }
                                    ScanManager.getInstance().setImageByParams((int) (x * factor), (int) (y * factor), (int) (w * factor),
                                            (int) (h * factor));
                                    setTmpValues();
                                    repaint();
                                } else {
                                    // No selection to center: put back the rectangle that
                                    // saveOldValues stored at press.
                                    setOldValues();
                                }
                            }
                        }
                        // Freeze the rectangle so paintComponent stops rebuilding it from the
                        // gesture points.
                        move_image = true;
                        point_start = null;
                    }
                    if (e.getButton() == MouseEvent.BUTTON3) {

                    }
                }
            }

        });

        addMouseMotionListener(new MouseMotionAdapter() {

            // Only while a selection exists, tests the pointer against the rectangle and sets the
            // cursor and mode flags. The interior test runs first, and any edge test that matches
            // clears move_it, so a pointer near an edge resizes rather than moves. Near a corner
            // two edge flags can both be true.
            @Override
            public void mouseMoved(MouseEvent e) {
                if (!function_active) {
                    if (image_params && img != null) {
                        /*
                         * Cursor ändern um eine Verschiebung an der Seite anzuzeigen
                         */
                        if ((e.getX() > (x + cursor_border)) && (e.getX() < (x + w - cursor_border))
                                && (e.getY() > (y - cursor_border)) && (e.getY() < (y + h - cursor_border))) {
                            setCursor(new Cursor(Cursor.MOVE_CURSOR));
                            move_it = true;
                        } else {
                            setCursor(cursor);
                            move_it = false;
                        }
                        // Left band: with x=50 and cursor_border 3, pointer x from 48 to 52, and
                        // strictly between the top and bottom edges.
                        if ((e.getX() > (x - cursor_border)) && (e.getX() < (x + cursor_border)) && (e.getY() > y)
                                && (e.getY() < y + h)) {
                            setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));
                            move_it_left = true;
                            move_it = false;
                        } else
                            move_it_left = false;
                        if ((e.getX() > (x + w - cursor_border)) && (e.getX() < (x + w + cursor_border)) && (e.getY() > y)
                                && (e.getY() < y + h)) {
                            setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
                            move_it_right = true;
                            move_it = false;
                        } else
                            move_it_right = false;
                        if ((e.getY() > (y - cursor_border)) && (e.getY() < (y + cursor_border)) && (e.getX() > x)
                                && (e.getX() < x + w)) {
                            setCursor(new Cursor(Cursor.N_RESIZE_CURSOR));
                            move_it_up = true;
                            move_it = false;
                        } else
                            move_it_up = false;
                        if ((e.getY() > (y + h - cursor_border)) && (e.getY() < (y + h + cursor_border)) && (e.getX() > x)
                                && (e.getX() < x + w)) {
                            setCursor(new Cursor(Cursor.S_RESIZE_CURSOR));
                            move_it_down = true;
                            move_it = false;
                        } else
                            move_it_down = false;
                    }
                }

            }

            // Updates the rectangle according to the mode chosen at press, then repaints. A move
            // is clamped into the thumbnail, and each resize keeps at least 10 pixels.
            @Override
            public void mouseDragged(MouseEvent e) {
                if (!function_active && img != null && point_start != null) {
                    point_current = e.getPoint();
                    /*
                     * Selektion wird verschoben
                     */
                    if (move_it) {
                        if (left_click_move) {
                            // First drag after the press: the grab offset is the pointer minus the
                            // old origin. With old x=20 and a first drag at 32, x_diff=12, so x
                            // stays 20; a later drag at 40 moves it to 28.
                            x_diff = e.getX() - x_move;
                            y_diff = e.getY() - y_move;
                            left_click_move = false;
                        }
                        x = e.getX() - x_diff;
                        y = e.getY() - y_diff;
                        if (x < 0)
                            x = 0;
                        if (y < 0)
                            y = 0;
                        if ((x + w) > img.getWidth(null)) {
                            x = img.getWidth(null) - w;
                        }
                        if ((y + h) > img.getHeight(null)) {
                            y = img.getHeight(null) - h;
                        }
                        repaint();
                    }
                    /*
                     * linke Seite der Selektion wird geändert
                     */
                    else if (move_it_left) {
                        if (left_click_move) {
                            // Width at the start of the resize; x_move_left + x_diff is the right
                            // edge, which stays fixed.
                            x_diff = w;
                            left_click_move = false;
                        }
                        x = e.getX();
                        if (x < 0)
                            x = 0;
                        // With x=50 and w=40 (right edge 90), a drag to 70 gives w=20. A drag to
                        // 85 gives w=5, which is raised to 10 with x set to 80, keeping the right
                        // edge at 90.
                        w = x_move_left - x + x_diff;
                        if (w < 10) {
                            w = 10;
                            x = x_diff + x_move_left - 10;
                        }
                        repaint();
                    }
                    /*
                     * rechte Seite der Selektion wird geändert
                     */
                    else if (move_it_right) {
                        if (left_click_move) {
                            x_diff = w;
                            left_click_move = false;
                        }
                        // Width is the pointer minus the left edge stored at press; it is cut back
                        // so the right edge stays within the thumbnail, then raised to at least
                        // 10.
                        w = e.getX() - x_move_right;
                        if ((x + w) > img.getWidth(null)) {
                            w = img.getWidth(null) - x_move_right;
                        }
                        if (w < 10)
                            w = 10;
                        repaint();
                    }
                    /*
                     * obere Seite der Selektion wird geändert
                     */
                    else if (move_it_up) {
                        if (left_click_move) {
                            // Height at the start of the resize; y_move_up + y_diff is the bottom
                            // edge, which stays fixed, with the same 10-pixel minimum as the left
                            // side.
                            y_diff = h;
                            left_click_move = false;
                        }
                        y = e.getY();
                        if (y < 0)
                            y = 0;
                        h = y_move_up - y + y_diff;
                        if (h < 10) {
                            h = 10;
                            y = y_diff + y_move_up - 10;
                        }
                        repaint();
                    }
                    /*
                     * untere Seite der Selektion wird geändert
                     */
                    else if (move_it_down) {
                        if (left_click_move) {
                            y_diff = h;
                            left_click_move = false;
                        }
                        // Height is the pointer minus the top edge stored at press, cut back to
                        // the thumbnail height, then raised to at least 10.
                        h = e.getY() - y_move_down;
                        if ((y + h) > img.getHeight(null)) {
                            h = img.getHeight(null) - y_move_down;
                        }
                        if (h < 10)
                            h = 10;
                        repaint();
                    } else {
                        // New selection: w and h go negative when dragging up or left, and
                        // paintComponent normalizes them. Setting image_params turns on the edge
                        // tests in mouseMoved.
                        w = e.getX() - x;
                        h = e.getY() - y;
                        repaint();
                        image_params = true;
                    }
                }

            }

        });
    }

    public int getPanelWidth() {
        // A hidden panel reports 100 instead of its actual size.
        return show_miniviewer ? getWidth() : 100;
    }

    public int getPanelHeight() {
        return show_miniviewer ? getHeight() : 100;
    }

    /**
     * Zeigt das Action-Icon an oder versteckt es
     *
     * @param visible true, wenn das Icon angezeigt werden soll
     * @param removeImage true, wenn das Bild entfernt werden soll
     */
    public void setActionIcon(boolean visible, boolean removeImage) {
        // Centers the busy icon using the label's current size. function_active blocks mouse
        // handling for as long as the icon is visible. Nothing happens while the mini viewer is
        // hidden.
        if (show_miniviewer) {
            panel_ActionIcon.setBounds(getWidth() / 2 - label_animation.getWidth() / 2,
                    getHeight() / 2 - label_animation.getHeight() / 2, 35, 35);
            panel_ActionIcon.setVisible(visible);

            if (visible)
                function_active = true;
            else
                function_active = false;

            if (removeImage)
                removeImage();
        }

    }

    public void setImage(Image img, ImageInfo img_info) {
        if (img != null) {
            this.img_info = img_info;
            this.img = img;
            // With a full width of 2000 and a thumbnail 200 wide, factor is 10. Image.getWidth
            // returns -1 while the width is not yet known, which gives a negative factor, so
            // old_factor takes only positive values.
            factor = ((float) img_info.width) / ((float) this.img.getWidth(null));
            if (factor > 0)
                this.old_factor = factor;
        }
        // A null image leaves the previous image and info in place. When hidden, the panel is
        // sized to the thumbnail instead of being repainted.
        if (show_miniviewer) {
            if (img != null) {
                move_image = true;
                repaint();
            }
        } else if (img != null) {
            setSize(img.getWidth(null), img.getHeight(null));
        }
    }

    /**
     * Clears the selection, the gesture state and the image; no effect while the mini viewer is
     * hidden.
     */
    public void removeImage() {
        if (show_miniviewer) {
            this.x = 0;
            this.y = 0;
            this.w = 0;
            this.h = 0;
            image_params = false;
            move_it = false;
            move_it_left = false;
            move_it_right = false;
            move_it_up = false;
            move_it_down = false;
            point_start = null;
            point_current = null;
            this.img = null;
            repaint();
        }
    }

    /**
     * Restores the rectangle that saveOldValues stored at the last press.
     */
    private void setOldValues() {
        this.x = old_x;
        this.y = old_y;
        this.w = old_w;
        this.h = old_h;
    }

    private void saveOldValues() {
        this.old_x = x;
        this.old_y = y;
        this.old_w = w;
        this.old_h = h;
    }

    /**
     * Records the rectangle as last sent, for the later tolerance check in checkMiniXWithTemps.
     */
    private void setTmpValues() {
        this.tmp_x = x;
        this.tmp_y = y;
        this.tmp_w = w;
        this.tmp_h = h;
    }

    /**
     * Converts a selection given in full-image pixels into panel pixels and into cursor_params;
     * img_w and img_h are the full image size. The rotation and mirror corrections compare the
     * toolbar with rotation and mirror from the previous call, and both are updated at the end, so
     * each result depends on the state left by the call before.
     */
    public void calcImageParams(int x, int y, int w, int h, int img_w, int img_h) {
        // Both sizes negative mark a first cut, whose input is restored further down without
        // correction.
        if (img_w < 0 && img_h < 0)
            firstCut = true;
        cursor_params = new double[5];
        /*
         * Negative Koordinaten: alle Werte werden auf 0 gesetzt
         */
        if (x < 0 && y < 0) {
            // Zero width and height send the call into the branch that clears the selection.
            x = 0;
            y = 0;
            w = 0;
            h = 0;
            img_w = 0;
            img_h = 0;
        }
        // rot is the rotation now set in the toolbar; rotation still holds the value from the
        // previous call.
        int rot = Panel_toolbar_edit.getInstance().getRotation();
        // Untouched copies; the 90 and 270 formulas read from these because x and y are
        // overwritten part-way through.
        int x_save = x, y_save = y, w_save = w, h_save = h, x_cursor = x;
        if (w > 0 && h > 0) {
            /*
             * Rotation-Parameter ändern sich
             */
            if ((rot != rotation) && (rotation != 0) && (rotation != -1)) {
                // Rotation changed from a value other than 0 or -1. The 90 case maps (x, y, w, h)
                // to (img_w - y - h, x, h, w): with img_w=1000, (100, 200, 300, 50) becomes (750,
                // 100, 50, 300). The 90 and 270 cases apply only when the panel already holds a
                // selection (this.w != 0), and 180 only when coming from 90 or 270.
                if (rot == 90 && this.w != 0) {
                    x = (img_w - y_save - h_save);
                    y = x_save;
                    w = h_save;
                    h = w_save;
                } else if (rot == 180) {
                    if ((rotation == 270) || (rotation == 90)) {
                        // 180 flips both axes: x becomes img_w - x - w and y becomes img_h - y -
                        // h.
                        y = (img_h - y - h);
                        x = (img_w - x - w);
                    }
                } else if (rot == 270 && this.w != 0) {
                    // 270 maps (x, y, w, h) to (y, img_h - x - w, h, w).
                    y = (img_h - x_save - w_save);
                    x = y_save;
                    h = w;
                    w = h_save;
                }
            } else if (rot != rotation && rot == 180) {
                // The previous rotation was 0 or -1: 180 and 270 are always corrected, and 90 only
                // when the previous rotation was 0.
                y = (img_h - y - h);
                x = (img_w - x - w);
            } else if (rot != rotation && rot == 270) {
                y = (img_h - x_save - w_save);
                x = y_save;
                h = w;
                w = h_save;
            } else if (rot != rotation && rotation != -1 && rot == 90) {
                x = (img_w - y_save - h_save);
                y = x_save;
                w = h_save;
                h = w_save;
            }

            /*
             * Spiegel-Paramter ändern sich
             */
            if (mirror != Panel_toolbar_edit.getInstance().getMirror()) {
                // A change of the mirror setting applies the formula for the current rotation
                // again, when the panel holds a selection. The 180 case works on the values as
                // already corrected above, so a second 180 flip restores them.
                if (rot == 90 && this.w != 0) {
                    x = (img_w - y_save - h_save);
                    y = x_save;
                    w = h_save;
                    h = w_save;
                } else if (rot == 180 && this.w != 0) {
                    y = (img_h - y - h);
                    x = (img_w - x - w);
                } else if (rot == 270 && this.w != 0) {
                    y = (img_h - x_save - w_save);
                    x = y_save;
                    h = w;
                    w = h_save;
                }
            }
            /*
             * Änderung der Rotation/Spiegelung durch Viewer (Bildaktualisierung) => zusätzliche Korrektur der CFG-Parameter
             */
            if (x == x_save && y == y_save && w == w_save && h == h_save && Viewer.getInstance().getImagePanel().isRefreshing()) {
                // Nothing was corrected yet, but the viewer is refreshing its image: apply the
                // formula for the current rotation once.
                if (rot == 90) {
                    x = (img_w - y_save - h_save);
                    y = x_save;
                    w = h_save;
                    h = w_save;
                } else if (rot == 180) {
                    y = (img_h - y - h);
                    x = (img_w - x - w);
                } else if (rot == 270) {
                    y = (img_h - x_save - w_save);
                    x = y_save;
                    h = w;
                    w = h_save;
                }
                Logging.getLogger().debug("chg_rot refresh");
            }

            // A selection exists: turn on the edge tests and freeze the rectangle against gesture
            // rebuilding.
            image_params = true;
            move_image = true;
        } else {
            // No selection: drop all gesture state and restore the default cursor.
            image_params = false;
            point_start = null;
            point_current = null;
            move_it = false;
            move_it_left = false;
            move_it_right = false;
            move_it_up = false;
            move_it_down = false;
            setCursor(cursor);
        }
        /*
         * Cursor im MiniViewer finden - Erkennung über Differenz der Parameter
         */
        if (Panel_toolbar_edit.getInstance().getMirror() && (rot != rotation) && (rotation != -1)) {
            // With mirroring on and a recorded rotation change, x_cursor is mirrored across the
            // image width as img_w - x - w for any of the four rotations; img_w=1000, x=750, w=50
            // gives 200.
            if (rot == 0) {
                if ((rotation != 0) && (rotation != -1))
                    x_cursor = (img_w - x - w);
            }
            else if (rot == 90)
                x_cursor = (img_w - x - w);
            else if (rot == 180)
                x_cursor = (img_w - (x + w));
            else if (rot == 270)
                x_cursor = (img_w - (x + w));
        } else if (mirror != Panel_toolbar_edit.getInstance().getMirror()) {
            // Mirror toggled without any coordinate correction: mirror x_cursor; if mirroring is
            // now off, x_cursor falls back to x.
            if (x == x_save && y == y_save && w == w_save && h == h_save) {
                if (rot == 0 || rot == 90)
                    x_cursor = (img_w - x - w);
                else if (rot == 180 || rot == 270)
                    x_cursor = (img_w - (x + w));
            }
            if (!Panel_toolbar_edit.getInstance().getMirror())
                x_cursor = x;
        } else
            x_cursor = x;

        /*
         * Erster Start wird nicht mit dem CFG-Parameter-Werten verwendet
         */
        if (firstCut) {
            // First cut: drop the corrections to x, y, w and h; x_cursor keeps the value computed
            // above.
            x = x_save;
            y = y_save;
            w = w_save;
            h = h_save;
            Logging.getLogger().debug("firstCut");
        }
        float cursor_factor_h = -1, cursor_factor_v = -1;

        if (this.img != null) {
            /*
             * Bei einer Rotation um 90/270 Grad wird der Faktor über die Bildhöhe berechnet, ansonsten über die Bildbreite
             */
            if ((rot - 90) == rotation || (rot + 90) == rotation || (rot + 270) == rotation || ((rot - 270) == rotation)) {
                // When rot differs from the previous rotation by 90 or 270 degrees, factor comes
                // from the heights, otherwise from the widths; rot 90 after 0 matches rot - 90 ==
                // rotation.
                factor = ((float) img_h) / ((float) img.getHeight(null));
            } else {
                factor = ((float) img_w) / ((float) img.getWidth(null));
            }
            // Into panel pixels, truncated; with factor 10, (750, 100, 50, 300) becomes (75, 10,
            // 5, 30).
            this.x = (int) (x / factor);
            this.y = (int) (y / factor);
            this.w = (int) (w / factor);
            this.h = (int) (h / factor);
            // Compared at the end to tell whether a mirror step below moved the rectangle.
            int this_x_save = this.x;
            /*
             * Cursor im MiniViewer setzen, bei Spiegelung wird x an der Bildbreite gespiegelt
             */
            float x_cursor_f = x / factor;
            // x_cursor_f and w_h are the cursor's left edge and width in panel pixels before any
            // mirroring.
            float w_h = w / factor;
            float x_cursor_f_tmp = x_cursor_f;
            float w_h_tmp = w_h;
            // Mirroring on and rotation changed: mirror the panel x across the thumbnail width,
            // and take the cursor edge from x_cursor, already mirrored in full-image pixels.
            if (Panel_toolbar_edit.getInstance().getMirror() && (rot != rotation) && (rotation != -1)) {
                if (rot == 0) {
                    if ((rotation != 0) && (rotation != -1)) {
                        this.x = (img.getWidth(null) - this.x - this.w);
                        x_cursor_f = x_cursor / factor;
                    }
                }
                else if (rot == 90) {
                    this.x = (img.getWidth(null) - this.x - this.w);
                    x_cursor_f = x_cursor / factor;
                }
                else if (rot == 180) {
                    this.x = (img.getWidth(null) - (this.x + this.w));
                    x_cursor_f = x_cursor / factor;
                }
                else if (rot == 270) {
                    this.x = (img.getWidth(null) - (this.x + this.w));
                    x_cursor_f = x_cursor / factor;
                }
            } else if (mirror != Panel_toolbar_edit.getInstance().getMirror() && checkMiniXWithTemps()) {
                // Mirror toggled, and each new panel value is within 2 pixels of the last record:
                // mirror both the panel x and the cursor edge in thumbnail space. With a thumbnail
                // 200 wide, x 20 and w 40 gives 140. If mirroring was switched off, the panel x
                // returns to tmp_x.
                if (rot == 0) {
                    this.x = (img.getWidth(null) - this.x - this.w);
                    x_cursor_f = img.getWidth(null) - x_cursor_f - w_h;
                }
                else if (rot == 90) {
                    this.x = (img.getWidth(null) - this.x - this.w);
                    x_cursor_f = img.getWidth(null) - x_cursor_f - w_h;
                }
                else if (rot == 180) {
                    this.x = (img.getWidth(null) - (this.x + this.w));
                    x_cursor_f = img.getWidth(null) - (x_cursor_f + w_h);
                }
                else if (rot == 270) {
                    this.x = (img.getWidth(null) - (this.x + this.w));
                    x_cursor_f = img.getWidth(null) - (x_cursor_f + w_h);
                }
                if (!Panel_toolbar_edit.getInstance().getMirror())
                    this.x = tmp_x;
            }

            /*
             * Unveränderte Rotation und aktive, unveränderte Spiegelung während der Bildaktualisierung
             */
            if ((rot == rotation) && (mirror) && (Panel_toolbar_edit.getInstance().getMirror() == mirror) && Viewer.getInstance().getImagePanel().isRefreshing()) {
                // Refresh with mirroring on and neither rotation nor mirror changed: mirror the
                // panel x and the cursor edge as above.
                if (rot == 0) {
                    this.x = (img.getWidth(null) - this.x - this.w);
                    x_cursor_f = img.getWidth(null) - x_cursor_f - w_h;
                }
                else if (rot == 90) {
                    this.x = (img.getWidth(null) - this.x - this.w);
                    x_cursor_f = img.getWidth(null) - x_cursor_f - w_h;
                }
                else if (rot == 180) {
                    this.x = (img.getWidth(null) - (this.x + this.w));
                    x_cursor_f = img.getWidth(null) - (x_cursor_f + w_h);
                }
                else if (rot == 270) {
                    this.x = (img.getWidth(null) - (this.x + this.w));
                    x_cursor_f = img.getWidth(null) - (x_cursor_f + w_h);
                }
                Logging.getLogger().debug("chg_mirror refreshing");
            }

            // A mirror step moved the rectangle: convert the cursor edge back to full-image
            // pixels, 140 at factor 10 giving 1400; old_factor serves when factor is not positive.
            if (this_x_save != this.x) {
                if (factor > 0)
                    x_cursor = (int) ((x_cursor_f * factor));
                else
                    x_cursor = (int) ((x_cursor_f * old_factor));
            }
        }
        // Record the current toolbar mirror and the panel rectangle, so the next call can detect
        // changes.
        mirror = Panel_toolbar_edit.getInstance().getMirror();
        this.tmp_x = this.x;
        this.tmp_y = this.y;
        this.tmp_w = this.w;
        this.tmp_h = this.h;
        /*
         * Bisherige Rotation wird für die Korrektur gespeichert
         */
        this.rotation = rot;
        // All entries are full-image values; y, w, h and x are the corrected inputs, or the
        // original ones on a first cut.
        cursor_params[0] = x_cursor;
        cursor_params[1] = y;
        cursor_params[2] = w;
        cursor_params[3] = h;
        cursor_params[4] = x;
        // Later calls correct normally until a call again passes both sizes negative.
        firstCut = false;
        if (factor > 0)
            this.old_factor = factor;
    }

    private boolean checkMiniXWithTemps() {
        // True when each of x, y, w and h lies within 2 pixels of its recorded value, which
        // absorbs the truncation from dividing by factor.
        if (withToleranz(x, tmp_x) && withToleranz(y, tmp_y) && withToleranz(w, tmp_w) && withToleranz(h, tmp_h))
            return true;
        else
            return false;
    }

    private boolean withToleranz(int a, int b) {
        // Inclusive tolerance of 2: with b=10, values of a from 8 to 12 pass and 13 fails.
        if ((a <= (b + 2)) && (a >= (b - 2)))
            return true;
        else
            return false;
    }

    /**
     * Starts true, so the very first calcImageParams call also uses its input without correction.
     */
    private boolean firstCut = true;

    /**
     * Setzen der Image-Parameter.
     */
    public void setImageParams(int x, int y, int w, int h, int img_w, int img_h) {
        // Computed even while hidden, so getCursorParams stays current; only the repaint depends
        // on visibility.
        calcImageParams(x, y, w, h, img_w, img_h);

        if (show_miniviewer)
            repaint();
    }

    public double[] getCursorParams() {
        // Returns the array that the latest calcImageParams call created; null before the first
        // call.
        return cursor_params;
    }

    /**
     * Setzen der Linien des Cut-Sliders.
     */
    public void setCutSliderLines(int line_left, int line_right, int line_top, int line_bottom) {
        if (show_miniviewer) {
            // !(factor > 0) is also true when factor is NaN.
            if (!(factor > 0))
                factor = old_factor;
            this.line_left = line_left;
            // Lines arrive in full-image pixels and are divided down to panel pixels; 500 at
            // factor 10 becomes 50.
            this.line_left = (int) (this.line_left / factor);
            // Right and bottom lines are taken only when img_info is set and they lie within its
            // size; otherwise the previous value stays.
            if (img_info != null && line_right <= img_info.width) {
                this.line_right = line_right;
                this.line_right = (int) (this.line_right / factor);
            }
            this.line_top = line_top;
            this.line_top = (int) (this.line_top / factor);
            if (img_info != null && line_bottom <= img_info.height) {
                this.line_bottom = line_bottom;
                this.line_bottom = (int) (this.line_bottom / factor);
            }
            repaint();
        }
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    @Override
    public void paintComponent(Graphics g) {
        // super fills the gray background before the thumbnail is drawn at the origin.
        super.paintComponent(g);
        g.drawImage(img, 0, 0, null);
        // Selektion nur zeichnen, wenn ein Bild vorhanden ist
        if (img != null) {
            // During a new-selection drag, the rectangle is rebuilt from the press point and the
            // current point in whichever direction was dragged, then clamped to the thumbnail.
            // Press (50, 50) and current (20, 70) give x=20, w=30, y=50, h=20. These writes change
            // the shared fields that mouseReleased then sends.
            if ((point_start != null && point_current != null) && (!move_it && !move_it_left && !move_it_right && !move_it_up && !move_it_down && !move_image)) {
                int x1 = point_start.x;
                int y1 = point_start.y;
                if (x1 > point_current.x) {
                    x = point_current.x;
                    if (x < 0)
                        x = 0;
                    w = x1 - x;
                } else {
                    x = x1;
                    if (point_current.x <= img.getWidth(null)) {
                        w = point_current.x - x1;
                    } else {
                        w = img.getWidth(null) - x;
                    }
                }
                if (y1 > point_current.y) {
                    y = point_current.y;
                    if (y < 0)
                        y = 0;
                    h = y1 - y;
                } else {
                    y = y1;
                    if (point_current.y <= img.getHeight(null)) {
                        h = point_current.y - y1;
                    } else {
                        h = img.getHeight(null) - y;
                    }
                }
            }
            g.setColor(Color.RED);
            g.drawRect(x, y, w, h);
            // The second outline, inset by one pixel, makes the border two pixels thick.
            g.drawRect(x + 1, y + 1, w - 2, h - 2);
            Graphics2D g2 = (Graphics2D) g;
            g2.setColor(Color.LIGHT_GRAY);
            // 25% translucent fill; the composite is then reset to opaque so later drawing is not
            // faded.
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25f));
            g2.fillRect(x, y, w, h);
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));

            /*
             * Cut Slider
             */
            if (Panel_toolbar_viewer.getInstance().getCutSlider()) {
                // Shades everything left of line_left, right of line_right, above line_top and
                // below line_bottom at 30% opacity.
                g.setColor(new Color(255, 175, 175));
                Graphics2D g3 = (Graphics2D) g;
                g3.setColor(new Color(255, 175, 175));
                g3.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
                // links
                g3.drawLine(line_left, 0, line_left, getHeight());
                g3.fillRect(0, 0, line_left, getHeight());
                // rechts
                g3.drawLine(line_right, 0, line_right, getHeight());
                // With line_right at 0 the right fill has zero width; line_bottom works the same
                // way below.
                int add_right = 0;
                if (line_right > 0)
                    add_right = getWidth() - line_right;
                g3.fillRect(line_right, 0, add_right, getHeight());
                // oben
                g3.drawLine(0, line_top, getWidth(), line_top);
                g3.fillRect(0, 0, getWidth(), line_top);
                // unten
                g3.drawLine(0, line_bottom, getWidth(), line_bottom);
                int add_bottom = 0;
                if (line_bottom > 0)
                    add_bottom = getHeight() - line_bottom;
                g3.fillRect(0, line_bottom, getWidth(), add_bottom);

                g3.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
            }

        }
    }

    public boolean getShowMiniViewer() {
        return show_miniviewer;
    }

    public void setShowMiniViewer(boolean show_miniviewer) {
        // Changes only the flag and visibility; the constructor's rotation setup for a hidden
        // panel is not repeated.
        this.show_miniviewer = show_miniviewer;
        setVisible(show_miniviewer);
    }

}
