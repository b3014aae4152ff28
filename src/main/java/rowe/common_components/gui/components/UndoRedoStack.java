package rowe.common_components.gui.components;

/**
 * Tells the parts that keep their own undo stacks (Panel_index_colors) whether an undo or a redo is in progress
 * ("undo"/"redo", else ""). The code records no undoable actions (its undo/redo buttons are hidden), so an undo
 * or a redo has nothing to replay.
 */
public class UndoRedoStack {
    private static UndoRedoStack instance;
    private String doing = "";

    public static UndoRedoStack getInstance() {
        if (instance == null) {
            instance = new UndoRedoStack();
        }
        return instance;
    }

    public void doUndo() {
    }

    public void doRedo() {
    }

    public boolean isNotDoing() {
        return doing.isEmpty();
    }

    public String undoredo() {
        return doing;
    }
}
