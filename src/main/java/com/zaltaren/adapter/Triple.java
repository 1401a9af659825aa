package com.zaltaren.adapter;

/**
 * Holds three strings in constructor order: m, t, s map to first, second, third.
 */
public class Triple
{
    public Triple(String m,String t,String s)
    {
        this.third=s;
        this.second=t;
        this.first=m;
    }
    public  String first;
    public  String second;
    public String third;
}
