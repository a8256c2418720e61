/*
 * Keeps one undo/redo history in two static stacks that every caller shares. Undo reverses the top
 * recorded command and moves it to the undone stack; redo reapplies it and moves it back.
 * Recording a command does not run it, so the action must already be done before addNewCommand is
 * called. addNewCommand also passes any file elements the command adds or removes to FileManager.
 */
package com.huawei.dsm.mail.manager.fingerpaint.command;

import com.huawei.dsm.mail.element.FileElement;
import com.huawei.dsm.mail.element.IElement;
import com.huawei.dsm.mail.layer.Layer;
import com.huawei.dsm.mail.manager.fingerpaint.FileManager;
import com.huawei.dsm.mail.util.Util;

import java.util.HashMap;
import java.util.Stack;

public class CommandManager {
    /**
     * Holds the most recent command on top; undo pops from here.
     */
    private static Stack<ICommand> doneList = new Stack<ICommand>();
    /**
     * Holds commands undone since the last new command; it is emptied whenever a new command is
     * recorded.
     */
    private static Stack<ICommand> undoneList = new Stack<ICommand>();


    public static void addNewCommand(ICommand cmd) {
        // A new action drops the redo branch, so after an undo followed by a new command, redo
        // does nothing.
        undoneList.clear();
        doneList.add(cmd);
        Util.log(CommandManager.class.getName(), "add command:" + cmd.getClass().getName());

        // syn file element to FileManager list.
        if (cmd instanceof ElementAddCommand) {
            IElement element = ((ElementAddCommand)cmd).mElement;
            if (element instanceof FileElement) {
                Util.log(CommandManager.class.getName(), "add FileElement.");
                FileManager.addFileElement((FileElement)element, true);
            }
        } else if (cmd instanceof ElementDeleteCommand) {
            IElement element = ((ElementDeleteCommand) cmd).mElement;
            if (element instanceof FileElement) {
                Util.log(CommandManager.class.getName(), "delete FileElement.");
                FileManager.deleteFileElement((FileElement) element, true);
            }
        } else if (cmd instanceof PageDelLayersCommand) {
            HashMap<Integer, Layer> deletedLayers = ((PageDelLayersCommand)cmd).mDeletedLayers;
            // For a page layer deletion, each file element inside each removed layer is deleted
            // from FileManager, matching what PageDelLayersCommand.redo does.
            for (Integer index: deletedLayers.keySet()) {
                Layer layer = deletedLayers.get(index);
                for (IElement element : layer.getElements()) {
                    if (element instanceof FileElement) {
                        Util.log("Delete layers in page, in command manager.");
                        FileManager.deleteFileElement((FileElement) element, true);
                    }
                }
            }
        }
    }


    public static void clear() {
        doneList.clear();
        undoneList.clear();
    }


    public static boolean hasCommand() {
        return !doneList.isEmpty();
    }

    public static void redo() {
        // On empty stacks, redo and undo do nothing.
        if (undoneList.size() > 0) {
            ICommand cmd = undoneList.pop();
            cmd.redo();
            doneList.add(cmd);
        }
    }


    public static void undo() {
        if (doneList.size() > 0) {
            ICommand cmd = doneList.pop();
            cmd.undo();
            undoneList.add(cmd);
        }
    }

}
