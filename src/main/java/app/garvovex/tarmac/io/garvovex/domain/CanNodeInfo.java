/*
 * Holds two nozzle lists, one per segment, each starting empty; since there are no setters,
 * callers fill them through the returned lists.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import java.util.ArrayList;
import java.util.List;

public class CanNodeInfo {


    private List<Nozzle> segment1 = new ArrayList<>();
    private List<Nozzle> segment2 = new ArrayList<>();

    public List<Nozzle> getSegment1() {
        return segment1;
    }

    public List<Nozzle> getSegment2() {
        return segment2;
    }


}
