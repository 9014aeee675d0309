/*
 * Realm-stored nozzle state: its index, whether it is armed and whether a command is running, plus
 * an open or closed status that lives only in memory.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

public class Nozzle extends RealmObject {

    public enum Status {
        CLOSE,
        OPEN
    }

    private int index;

    /**
     * The Ignore annotation keeps status out of Realm, so it is not persisted and stays null on a
     * new object until setStatus is called.
     */
    @Ignore
    private Status status;

    private boolean executingCommand;

    private boolean armed;

    //region Getters and setters

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean isExecutingCommand() {
        return executingCommand;
    }

    public void setExecutingCommand(boolean executingCommand) {
        this.executingCommand = executingCommand;
    }

    public boolean isArmed() {
        return armed;
    }

    public void setArmed(boolean armed) {
        this.armed = armed;
    }

    //endregion
}
