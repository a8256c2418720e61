package com.huawei.dsm.mail.manager.fingerpaint.command;

/**
 * <b>Description:</b> undo/redo command interface<br>
 * <br><br>
 */
public interface ICommand {


    /**
     * for 'undo'
     */
    void undo();

    /**
     * for 'redo'
     */
    void redo();

}
