/*
 * Adds a File to the param and pub fields inherited from DefaultHttpRequest.
 */
package com.telrotro.www.model;

import java.io.File;

public class UpLoadPictureRequest extends DefaultHttpRequest {

    public File file;

}
