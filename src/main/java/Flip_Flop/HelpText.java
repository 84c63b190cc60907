/*
 * Holds the static help and credits texts, one string per entry, with carriage returns marking the
 * line breaks that the display splits on.
 */
package Flip_Flop;

public final class HelpText
{
    /**
     * Index 0 holds the credits, index 1 the keypad controls and index 2 the touch slide controls;
     * callers pick an entry by its index.
     */
    public static final String texts[] = {

            "Developed By:\rSample Soft Studio, Exampleville\rApplication Name:\rFlip Flop\rVersion No.: 1.0"
            ,
            "Flip Flop is a very addictive and enjoyable puzzle game in which you have to solve the puzzle by swapping the cuties. Match 3 or more cuties of the same type to make them disappear. Make all the Cuties disappear in the given number of moves to complete the level. Play 120 levels, in 4 different scenarios.\rGame controls: \rSelect Cutie : Select Key/Key 5.\rMove Cutie Left : Key Left/Key 4.\rMove Cutie Right : Key Right/Key 6.\rMove Cutie Up : Key Up/Key 2.\rMove Cutie Down : Key Down/Key 8. "
            ,
            "Flip Flop is a very addictive and enjoyable puzzle game in Which you have to solve the puzzle by swapping the cuties. Match 3 or more cuties of the same type to make them disappear. Make all the Cuties disappear in the given number of moves to complete the level.  \rTap on the Cutie for selecting a Cutie and slide left to move bird in left direction, slide right to move bird in right direction, slide up to move bird in up direction, slide down to move bird in down direction. " };
}
