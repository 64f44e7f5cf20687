/*
 * Holds one process-wide set of integer arrays: sixteen area arrays of 3600 elements each and two
 * square grids, 240 by 240 and 150 by 150. getInstantiation hands out the single instance. Every
 * getter returns the stored array itself, so writes made through one caller are seen by every
 * other holder, including the grid views that repaint from the 150 by 150 grid. Setters swap in a
 * new array reference rather than copying values.
 */
package com.elnolor.ecosphere.cleanpicture;

public class ColorBean {


    /**
     * Set lazily by getInstantiation, and kept for the life of the class once created.
     */
    private static ColorBean colorBean;
    /**
     *清扫范围2
     */
    private	int [] area2= new int[3600];
    /**
     *清扫范围3
     */
    private	int [] area3= new int[3600];
    /**
     *清扫范围4
     */
    private	int [] area4= new int[3600];
    /**
     *清扫范围5
     */
    private	int [] area5= new int[3600];
    /**
     *清扫范围6
     */
    private	int [] area6= new int[3600];
    /**
     *清扫范围7
     */
    private	int [] area7= new int[3600];
    /**
     *清扫范围8
     */
    private	int [] area8= new int[3600];
    /**
     *清扫范围9
     */
    private int [] area9= new int[3600];
    /**
     *清扫范围1
     */
    private	int [] area1= new int[3600];

    /**
     * Areas 10 to 16 have the same size and accessors as areas 1 to 9 but no descriptions.
     */
    private	int [] area10= new int[3600];
    private	int [] area11= new int[3600];
    private	int [] area12= new int[3600];
    private	int [] area13= new int[3600];
    private	int [] area14= new int[3600];
    private	int [] area15= new int[3600];
    private	int [] area16= new int[3600];



    private  int [][] resultMaxArray ;
    private  int [][] resultMinArray;
    /**
     * Private, so instances come only from getInstantiation. The two grids are allocated here,
     * while the area arrays come from field initialisers.
     */
    private ColorBean(){
        resultMaxArray=new int [240][240];
        resultMinArray= new int [150][150];
    }

    public  int[][] getResultMinArray() {
        return resultMinArray;
    }

    /**
     * Both grid views index this array from [0][0] to [149][149] on every repaint, so a
     * replacement smaller than 150 by 150 makes their drawing throw.
     */
    public  void setResultMinArray(int[][] resultMinArray) {
        this.resultMinArray = resultMinArray;
    }

    public  int[][]getResultMaxArray() {
        return resultMaxArray;
    }

    public  void setResultMaxArray(int[][] resultMaxArray) {
        this.resultMaxArray = resultMaxArray;
    }

    public  int[] getArea10() {
        return area10;
    }

    public  void setArea10(int[] area10) {
        this.area10 = area10;
    }

    public  int[] getArea11() {
        return area11;
    }

    public  void setArea11(int[] area11) {
        this.area11 = area11;
    }

    public  int[] getArea12() {
        return area12;
    }

    public  void setArea12(int[] area12) {
        this.area12 = area12;
    }

    public  int[] getArea13() {
        return area13;
    }

    public  void setArea13(int[] area13) {
        this.area13 = area13;
    }

    public  int[] getArea14() {
        return area14;
    }

    public  void setArea14(int[] area14) {
        this.area14 = area14;
    }

    public  int[] getArea15() {
        return area15;
    }

    public  void setArea15(int[] area15) {
        this.area15 = area15;
    }

    public  int[] getArea16() {
        return area16;
    }

    public  void setArea16(int[] area16) {
        this.area16 = area16;
    }

    /**
     * There is no locking: the call that finds the field null creates the instance and stores it,
     * and later calls return that one.
     */
    public static ColorBean getInstantiation() {
        if (colorBean == null) {
            colorBean = new ColorBean();
        }
        return colorBean;

    }

    public  int [] getArea1() {
        return area1;
    }

    /**
     * Replaces the reference, so the caller's array becomes the shared one and later changes to it
     * show through getArea1.
     */
    public  void setArea1(int [] area) {
        this.area1 = area;
    }
    public  int [] getArea2() {
        return area2;
    }

    public  void setArea2(int [] area) {
        area2= area;
    }

    public  int [] getArea3() {
        return area3;
    }

    public  void setArea3(int [] area) {
        area3 = area;
    }
    public  int [] getArea4() {
        return area4;
    }

    public  void setArea4(int [] area) {
        area4= area;
    }

    public  int [] getArea5() {
        return area5;
    }

    public  void setArea5(int [] area) {
        area5 = area;
    }

    public  int [] getArea6() {
        return area6;
    }

    public  void setArea6(int [] area) {
        area6 = area;
    }

    public  int [] getArea7() {
        return area7;
    }

    public  void setArea7(int [] area) {
        area7= area;
    }

    public  int [] getArea8() {
        return area8;
    }

    public  void setArea8(int [] area) {
        area8= area;
    }

    public  int [] getArea9() {
        return area9;
    }

    public  void setArea9(int [] area) {
        area9 = area;
    }

}
