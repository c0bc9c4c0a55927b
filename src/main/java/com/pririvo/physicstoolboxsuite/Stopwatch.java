/*
 * Times an interval in wall-clock milliseconds between start() and stop() and reports it in
 * seconds, prefixed by the label given at construction.
 */
package com.pririvo.physicstoolboxsuite;

class Stopwatch
{
    private long startTime;
    private long endTime;
    private String label;

    public Stopwatch(String label)
    {
        this.label = label;
    }

    public double getElapsedSeconds()
    {
        // Starting at 1000 ms and stopping at 3500 ms gives 2.5. Before stop() has run, endTime is
        // 0, so the result is negative.
        return (endTime - startTime) / 1000.0;
    }

    public void start()
    {
        startTime = System.currentTimeMillis();
    }


    public void stop()
    {
        endTime = System.currentTimeMillis();
    }
    @Override
    public String toString()
    {
        return label + ": " + getElapsedSeconds() + " s.";
    }





}
