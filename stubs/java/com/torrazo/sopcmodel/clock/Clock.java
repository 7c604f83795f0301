// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.sopcmodel.clock;

public class Clock
{
    /**
     * The role of a clock output's clock port.
     */
    public static final String CLOCK = "clk";
}
