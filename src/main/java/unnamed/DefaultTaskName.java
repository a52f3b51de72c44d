package unnamed;

public class DefaultTaskName extends TaskName {


    /**
     * Passes an empty string as the name to TaskName.
     */
    public DefaultTaskName() {
        super("");
    }
}
