/*
 * Stores a string option under an enum key that implements StringOpt and reads it back with
 * getString; addOpts returns the Options, so the calls chain.
 */
package com.dorvara.mapview.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashMap;

public class OptionsTest {
    enum Names implements Options.StringOpt {
        TITLE
    }

    @Test
    public void addedStringOptionIsReadBackByItsKey() {
        HashMap<Options.Opt, String> opts = new HashMap<Options.Opt, String>();
        opts.put(Names.TITLE, "labels");
        assertEquals("labels", new Options().addOpts(opts).getString(Names.TITLE));
    }
}
