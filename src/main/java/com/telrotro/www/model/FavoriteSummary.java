/*
 * Status subclass holding favorite summaries; the list starts empty rather than null.
 */
package com.telrotro.www.model;

import java.util.ArrayList;
import java.util.List;

public class FavoriteSummary extends Status{
    public List<Summary> data = new ArrayList<>();
}
