/*
 * Summary detail model; isCollect is true only when isCollected equals 1, so 0 and -1 both give
 * false.
 */
package com.telrotro.www.model;

public class Detail implements BaseAttr {
    public String categoryId;
    public String summaryInfoId;
    public String summaryTitle;
    public String summaryContentUrl;
    //1:收藏 -1:未收藏
    public int isCollected;

    public boolean isCollect(){
        return isCollected == 1; 
    }
}
