package com.zaltaren.adapter;

/**
 * Holds three strings in constructor order: first, second, third.
 */
public class Triple
{
    public Triple(String first,String second,String third)
    {
        this.third=third;
        this.second=second;
        this.first=first;
    }
    public  String first;
    public  String second;
    public String third;
}
