public class Cell {
    public int phase;
    public int turn;
    public boolean paused;
    public boolean dirty;
    public int count;
    public boolean done;
    public boolean active;
    public boolean enabled;

    public Cell() {
        this.phase = 0;
        this.turn = 0;
        this.paused = false;
        this.dirty = false;
        this.count = 0;
        this.done = false;
        this.active = false;
        this.enabled = true;
    }

    /**
     * Phases 22 to 27 map to slots 0 to 5, so phase 24 gives 2. Every other phase gives -1.
     */
    public int getSlot() {
        if ((this.phase <= 21) || (this.phase >= 28)) {
            return -1;
        }
        return (this.phase - 22);
    }


}
