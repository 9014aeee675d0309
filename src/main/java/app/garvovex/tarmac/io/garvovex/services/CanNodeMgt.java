/*
 * Operations offered by a CAN node device over its serial channel. Each operation is asynchronous
 * and reports its result through a listener, alongside queries on channel readiness, queue state
 * and the time of the last reply.
 */
package app.garvovex.tarmac.io.garvovex.services;

import app.garvovex.tarmac.io.garvovex.domain.CanNodeInfo;
import app.garvovex.tarmac.io.garvovex.domain.Nozzle;

public interface CanNodeMgt extends SprayDeviceMgt {
    void enterPassword(String password, PasswordListener passwordListener);

    void getCanNodeId(ResponseListener<String> onResponse);

    void getStatus(int nozzleId, ResponseListener<Nozzle.Status> onResponse);

    void getStatusForAll(ResponseListener<CanNodeInfo> onResponse);

    void openNozzle(int nozzleId, ResponseListener<Void> onResponse);

    void closeNozzle(int nozzleId, ResponseListener<Void> onResponse);

    void getSegment1Address(ResponseListener<Integer> onResponse);

    void setSegment1Address(int address, ResponseListener<Void> onResponse);

    long getTimestampLastExecutedCommand();

    boolean hasCommandsQueued();

    boolean isSerialChannelReady();

    /**
     * CanNodeImpl calls exactly one of these methods for each enterPassword call that gets a
     * reply.
     */
    public static interface PasswordListener {
        void passwordOk();

        void wrongPassword();
    }
}
