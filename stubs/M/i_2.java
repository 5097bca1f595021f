// Stand-in for Media3's BasePlayer (superclass of the U.C_2 player); only the members this app's merged code calls.
package M;

public abstract class i_2 implements media.Player {
    /**
     * Always false, unlike Media3's BasePlayer, which checks the player's available commands.
     */
    public boolean c(int command) { return false; } // isCommandAvailable
}
