/*
 * Works out which handset family the program runs on and, from that, the raw codes of its soft,
 * select, clear and menu keys. It then translates any raw key code into one generic scheme: -1 to
 * -4 for directions, -5 for select, -6 and -7 for the soft keys, -204 for clear, and digits as
 * their character codes. The constructor runs all detection once, with the platform first, because
 * every other detector branches on it. mapKeyCode then only compares against the stored codes and
 * asks the canvas for game actions.
 */
package Flip_Flop;

import javax.microedition.lcdui.Canvas;

public final class KeyMapper
{
    /**
     * Canvas whose getKeyName and getGameAction are consulted during detection and mapping.
     */
    private Canvas  canvas;
    /**
     * One of nokia, SE, samsung, motorola, siemens or LG; nokia is also the fallback when nothing
     * matches.
     */
    private final String   platform;
    /**
     * Raw code of each detected key. 0 means none was found, and only a raw code of 0 can then
     * match it.
     */
    private final int      leftSoftKey;
    private final int      rightSoftKey;
    private final int      selectKey;
    private final int      clearKey;
    private final int      menuKey;
    /**
     * Replaced on every getInstance call.
     */
    private static KeyMapper instance = null;

    private KeyMapper(Canvas can)
    {
        canvas = can;
        // platform must be set before the key detectors run, since they all branch on it.
        platform = detectPlatform();
        leftSoftKey = detectLeftSoftKey();
        rightSoftKey = detectRightSoftKey();
        selectKey = detectSelectKey();
        clearKey = detectClearKey();
        menuKey = detectMenuKey();
    }

    /**
     * Probes in a fixed order and returns the first match: the platform property for Nokia and
     * Sony Ericsson, then vendor classes loaded by name, then Motorola soft key names, then
     * Siemens and LG classes. Every probe swallows its own failure, so a missing property or class
     * simply moves on, and anything unmatched is treated as nokia.
     */
    private String detectPlatform()
    {
        // First check for Nokia and Sony Ericsson platforms.
        try
        {
            String vendor;
            vendor = System.getProperty("microedition.platform");
            // A null property throws here and is caught, which falls through to the class probes.
            if (vendor.indexOf("Nokia") != -1)
            {
                return "nokia";
            }
            if (vendor.indexOf("SonyEricsson") != -1)
            {
                return "SE";
            }
        } catch (Throwable error)
        {
        }

        // Then check for Samsung platform.
        try
        {
            Class.forName("com.samsung.util.Vibration");
            return "samsung";
        } catch (Throwable error)
        {
        }

        // Then check for Motorola platform.
        try
        {
            Class.forName("com.motorola.multimedia.Vibrator");
            return "motorola";
        } catch (Throwable error)
        {
        }

        try
        {
            Class.forName("com.motorola.graphics.j3d.Effect3D");
            return "motorola";
        } catch (Throwable error)
        {
        }

        try
        {
            Class.forName("com.motorola.multimedia.Lighting");
            return "motorola";
        } catch (Throwable x)
        {
        }

        try
        {
            Class.forName("com.motorola.multimedia.FunLight");
            return "motorola";
        } catch (Throwable error)
        {
        }
        // Each further key name is tried only if the previous lookup threw; a lookup that returns
        // a name without SOFT ends the chain.
        try
        {
            String name;
            name = canvas.getKeyName(-21).toUpperCase();
            if (name.indexOf("SOFT") >= 0)
            {
                return "motorola";
            }
        } catch (Throwable t)
        {
            try
            {
                String name;
                name = canvas.getKeyName(21).toUpperCase();
                if (name.indexOf("SOFT") >= 0)
                {
                    return "motorola";
                }
            } catch (Throwable error)
            {
                try
                {
                    String name;
                    name = canvas.getKeyName(-20).toUpperCase();
                    if (name.indexOf("SOFT") >= 0)
                    {
                        return "motorola";
                    }
                } catch (Throwable error1)
                {
                }
            }
        }
        // Then check for Siemens platform.
        try
        {
            Class.forName("com.siemens.mp.io.File");
            return "siemens";
        } catch (Throwable error)
        {
        }

        // Then check for LG platform.
        try
        {
            Class.forName("mmpp.media.MediaPlayer");
            return "LG";
        } catch (Throwable error)
        {
        }

        try
        {
            Class.forName("mmpp.phone.Phone");
            return "LG";
        } catch (Throwable error)
        {
        }

        try
        {
            Class.forName("mmpp.lang.MathFP");
            return "LG";
        } catch (Throwable error)
        {
        }

        try
        {
            Class.forName("mmpp.media.BackLight");
            return "LG";
        } catch (Throwable error)
        {
        }
        return "nokia";
    }

    /**
     * Returns the left soft key code for the detected platform, or 0. Nokia, Samsung and Sony
     * Ericsson use -6, Motorola and Siemens are read from key names, and any thrown error yields
     * 0.
     */
    private int detectLeftSoftKey()
    {
        try
        {
            if (this.platform.equals("motorola"))
            {
                // Names that cannot be looked up stay empty and match nothing. A name containing 1
                // wins over one containing LEFT, and within each test the codes are tried in the
                // order -21, 21, -20.
                String name = "";
                try
                {
                    name = this.canvas.getKeyName(-21).toUpperCase();
                } catch (IllegalArgumentException e)
                {
                }

                String name2 = "";
                try
                {
                    name2 = this.canvas.getKeyName(21).toUpperCase();
                } catch (IllegalArgumentException e)
                {
                }

                String name3 = "";
                try
                {
                    name3 = this.canvas.getKeyName(-20).toUpperCase();
                } catch (IllegalArgumentException e)
                {
                }
                if (name.indexOf("SOFT") >= 0)
                {
                    if (name.indexOf("1") >= 0)
                    {
                        return -21;
                    }
                }
                if (name2.indexOf("SOFT") >= 0)
                {
                    if (name2.indexOf("1") >= 0)
                    {
                        return 21;
                    }
                }
                if (name3.indexOf("SOFT") >= 0)
                {
                    if (name3.indexOf("1") >= 0)
                    {
                        return -20;
                    }
                }
                if (name.indexOf("SOFT") >= 0)
                {
                    if (name.indexOf("LEFT") >= 0)
                    {
                        return -21;
                    }
                }
                if (name2.indexOf("SOFT") >= 0)
                {
                    if (name2.indexOf("LEFT") >= 0)
                    {
                        return 21;
                    }
                }
                if (name3.indexOf("SOFT") >= 0)
                {
                    if (name3.indexOf("LEFT") >= 0)
                    {
                        return -20;
                    }
                }
                return 0;
            }
            if (this.platform.equals("nokia"))
            {
                return -6;
            }
            if (this.platform.equals("samsung"))
            {
                return -6;
            }
            if (this.platform.equals("siemens"))
            {
                // Only code -1 is tested; it counts when its name holds SOFT together with 1 or
                // LEFT.
                String name = this.canvas.getKeyName(-1).toUpperCase();
                if (name.indexOf("SOFT") >= 0)
                {
                    if (name.indexOf("1") >= 0)
                    {
                        return -1;
                    }
                    if (name.indexOf("LEFT") >= 0)
                    {
                        return -1;
                    }
                }
                return 0;
            }
            if (this.platform.equals("SE"))
            {
                return -6;
            }
            if (this.platform.equals("NA"))
            {
                // Scans codes -125 to 125, skipping 0, and takes the first soft key whose name
                // holds 1 or LEFT.
                for (int i = -125; i <= 125; i++)
                {
                    if (i == 0)
                    {
                        i++;
                    }
                    String name = this.canvas.getKeyName(i).toUpperCase();
                    if (name.indexOf("SOFT") >= 0)
                    {
                        if (name.indexOf("1") >= 0)
                        {
                            return i;
                        }
                        if (name.indexOf("LEFT") >= 0)
                        {
                            return i;
                        }
                    }
                }
            }
        } catch (Throwable error)
        {
        }
        return 0;
    }

    /**
     * Returns the right soft key code: -7 on Nokia, Samsung and Sony Ericsson, a name based match
     * on Motorola and Siemens, and otherwise 0.
     */
    private int detectRightSoftKey()
    {

        try
        {
            if (this.platform.equals("motorola"))
            {
                // The names of codes 21, -22 and 22 are read. The checks first look for a 2 in a
                // name and then for RIGHT, and each returns the code written beside it.
                String name = "";
                try
                {
                    name = this.canvas.getKeyName(21).toUpperCase();
                } catch (IllegalArgumentException e)
                {
                }

                String name2 = "";
                try
                {
                    name2 = this.canvas.getKeyName(-22).toUpperCase();
                } catch (IllegalArgumentException e)
                {
                }

                String name3 = "";
                try
                {
                    name3 = this.canvas.getKeyName(22).toUpperCase();
                } catch (IllegalArgumentException e)
                {
                }

                if (name2.indexOf("SOFT") >= 0)
                {
                    if (name2.indexOf("2") >= 0)
                    {
                        return -22;
                    }
                }

                if (name.indexOf("SOFT") >= 0)
                {
                    if (name.indexOf("2") >= 0)
                    {
                        return -22;
                    }
                }

                if (name3.indexOf("SOFT") >= 0)
                {
                    if (name3.indexOf("2") >= 0)
                    {
                        return 22;
                    }
                }
                if (name2.indexOf("SOFT") >= 0)
                {
                    if (name2.indexOf("RIGHT") >= 0)
                    {
                        return -21;
                    }
                }
                if (name.indexOf("SOFT") >= 0)
                {
                    if (name.indexOf("RIGHT") >= 0)
                    {
                        return 22;
                    }
                }
                if (name3.indexOf("SOFT") >= 0)
                {
                    if (name3.indexOf("RIGHT") >= 0)
                    {
                        return -22;
                    }
                }
                return 0;
            }
            if (this.platform.equals("nokia"))
            {
                return -7;
            }
            if (this.platform.equals("samsung"))
            {
                return -7;
            }
            if (this.platform.equals("siemens"))
            {
                // Code -4 counts when its name holds SOFT together with 4 or RIGHT.
                String name = this.canvas.getKeyName(-4).toUpperCase();
                if (name.indexOf("SOFT") >= 0)
                {
                    if (name.indexOf("4") >= 0)
                    {
                        return -4;
                    }
                    if (name.indexOf("RIGHT") >= 0)
                    {
                        return -4;
                    }
                }
                return 0;
            }
            if (this.platform.equals("SE"))
            {
                return -7;
            }
            if (this.platform.equals("NA"))
            {
                for (int i = -125; i <= 125; i++)
                {
                    if (i == 0)
                    {
                        i++;
                    }
                    String name = this.canvas.getKeyName(i).toUpperCase();
                    if (name.indexOf("SOFT") >= 0)
                    {
                        if (name.indexOf("2") >= 0)
                        {
                            return i;
                        }
                        if (name.indexOf("4") >= 0)
                        {
                            return i;
                        }
                        if (name.indexOf("RIGHT") >= 0)
                        {
                            return i;
                        }
                    }
                }
            }
        } catch (Throwable error)
        {
        }
        return 0;
    }

    /**
     * Returns the select key: -23 or -5 when that key's name holds SOFT on Motorola or Nokia, -10
     * on Sony Ericsson, and otherwise 0.
     */
    private int detectSelectKey()
    {

        try
        {
            if (this.platform.equals("motorola"))
            {
                String name = this.canvas.getKeyName(-23).toUpperCase();
                if (name.indexOf("SOFT") >= 0)
                {
                    return -23;
                }
                return 0;
            }
            if (this.platform.equals("nokia"))
            {
                String name = this.canvas.getKeyName(-5).toUpperCase();
                if (name.indexOf("SOFT") >= 0)
                {
                    return -5;
                }
                return 0;
            }
            if (this.platform.equals("samsung"))
            {
                return 0;
            }
            if (this.platform.equals("siemens"))
            {
                return 0;
            }
            if (this.platform.equals("SE"))
            {
                return -10;
            }
        } catch (Throwable error)
        {
        }
        return 0;
    }

    /**
     * Returns the clear key. Nokia gets -8 whatever the name says, Samsung only when the name
     * holds CLEAR, and Sony Ericsson -8 on every path. Motorola, Siemens and other platforms get
     * 0, and a thrown error gives -8.
     */
    private int detectClearKey()
    {

        try
        {
            if (this.platform.equals("motorola"))
            {
                return 0;
            }
            else if (this.platform.equals("nokia"))
            {
                String name = this.canvas.getKeyName(-8).toUpperCase();
                if (name.indexOf("CLEAR") >= 0)
                {
                }
                return -8;
            }
            else if (this.platform.equals("samsung"))
            {
                String name = this.canvas.getKeyName(-8).toUpperCase();
                if (name.indexOf("CLEAR") >= 0)
                {
                    return -8;
                }
                return 0;
            }
            else if (this.platform.equals("siemens"))
            {
                return 0;
            }
            else if (this.platform.equals("SE"))
            {
                String name = this.canvas.getKeyName(-8).toUpperCase();
                if (name.indexOf("CLEAR") >= 0)
                {
                    return -8;
                }
                if (this.canvas.getKeyName(-8).toUpperCase().indexOf("C") >= 0)
                {
                    return -8;
                }
                return -8;
            }
            return 0;
        } catch (Throwable error)
        {
        }
        return -8;
    }

    /**
     * Returns the menu key: -11 on Sony Ericsson and 0 everywhere else.
     */
    private int detectMenuKey()
    {

        try
        {
            if (this.platform.equals("motorola"))
            {
                return 0;
            }
            if (this.platform.equals("nokia"))
            {
                return 0;
            }
            if (this.platform.equals("samsung"))
            {
                return 0;
            }
            if (this.platform.equals("siemens"))
            {
                return 0;
            }
            if (this.platform.equals("SE"))
            {
                return -11;
            }
        } catch (Throwable error)
        {
        }
        return 0;
    }

    /** Maps specific key codes to generic values. */
    public final int mapKeyCode(int keyCode)
    {

        // The digit, star and pound constants come back as their character codes, which equal the
        // Canvas constant values themselves.
        switch (keyCode)
        {
        case Canvas.KEY_POUND:
            return 35; // #
        case Canvas.KEY_STAR:
            return 42; // *

        case Canvas.KEY_NUM0:
            return 48; // 0
        case Canvas.KEY_NUM1:
            return 49; // 1
        case Canvas.KEY_NUM2:
            return 50; // 2
        case Canvas.KEY_NUM3:
            return 51; // 3
        case Canvas.KEY_NUM4:
            return 52; // 4
        case Canvas.KEY_NUM5:
            return 53; // 5
        case Canvas.KEY_NUM6:
            return 54; // 6
        case Canvas.KEY_NUM7:
            return 55; // 7
        case Canvas.KEY_NUM8:
            return 56; // 8
        case Canvas.KEY_NUM9:
            return 57; // 9
        default:
            // Detected keys are compared before game actions, so a platform key that shares a
            // direction code, such as a Siemens left soft key at -1, becomes -6. The menu key maps
            // to -7 like the right soft key, clear maps to -204, and raw -50 maps to -207.
            if (keyCode == this.leftSoftKey)
            {
                return -6;
            }
            if (keyCode == this.rightSoftKey)
            {
                return -7;
            }
            if (keyCode == this.clearKey)
            {
                return -204;
            }
            if (keyCode == this.menuKey)
            {
                return -7;
            }
            if (keyCode == this.selectKey)
            {
                return -5;
            }
            if (keyCode == -50)
            {
                return -207;
            }
            int gameCode;
            try
            {
                // Remaining codes go through the canvas game action. A code the canvas rejects, or
                // one with no direction or fire action, is returned unchanged.
                gameCode = this.canvas.getGameAction(keyCode);
                if (gameCode == Canvas.UP)
                {
                    return -1;
                }
                if (gameCode == Canvas.DOWN)
                {
                    return -2;
                }
                if (gameCode == Canvas.LEFT)
                {
                    return -3;
                }
                if (gameCode == Canvas.RIGHT)
                {
                    return -4;
                }
                if (gameCode == Canvas.FIRE)
                {
                    return -5;
                }
            } catch (IllegalArgumentException e)
            {
                return keyCode;
            }
        }
        return keyCode;
    }

    /**
     * Discards any earlier mapper and builds a new one for the given canvas, so each call repeats
     * all the platform and key probes.
     */
    public static KeyMapper getInstance(Canvas can)
    {
        instance = null;
        return instance = new KeyMapper(can);
    }
}
