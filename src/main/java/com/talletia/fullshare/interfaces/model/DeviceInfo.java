/*
 * Public-field description of a discovered device: its network address, an upload flag and
 * descriptive strings such as name, type, manufacturer, model and serial number. toString renders
 * each non-null descriptive field as one labelled HTML line, with <br> tags between lines. addr,
 * isSupportUpload, udn and iconUrl are left out of that text.
 */
package com.talletia.fullshare.interfaces.model;

public class DeviceInfo
{
  public String addr;
  public boolean isSupportUpload;
  
  public String udn;
  public String name;
  public String deviceType; 
  public String manufacturer;
  public String manufacturerUrl;
  public String modelName;
  public String modelNumber;
  public String modelUrl;
  public String modelDescription;
  public String presentationUrl;
  public String iconUrl;
  public String serialNumber;
  public String upc;
  public String dlnaDoc;
  public String dlnaCap;
  public String aggregationFlags;  
  
  @Override
  public String toString() {
      StringBuffer desc = new StringBuffer();

      if (name != null) {
          desc.append("Friendly Name: " + name + "<br>");
      }
      if (deviceType != null) {
          desc.append("Device Type: " + deviceType + "<br>");
      }
      if (manufacturer != null) {
          desc.append("Manufacture: " + manufacturer + "<br>");
      }
      if (manufacturerUrl != null) {
          desc.append("Manufacture URL: " + manufacturerUrl + "<br>");
      }
      if (modelName != null) {
          desc.append("Model Name: " + modelName + "<br>");
      }
      if (modelNumber != null) {
          desc.append("Model Number: " + modelNumber + "<br>");
      }
      if (modelUrl != null) {
          desc.append("Model URL: " + modelUrl + "<br>");
      }
      if (modelDescription != null) {
          desc.append("Model Description: " + modelDescription + "<br>");
      }
      
      if (presentationUrl != null) {
        // The presentation URL appears twice, as the link target and as the visible text, so the
        // line is clickable in an HTML view.
        desc.append("Presentation URL: <a href=\"" + presentationUrl
            + "\">" + presentationUrl + "</a><br>");
    }
      
      if (serialNumber != null) {
          desc.append("Serial Number: " + serialNumber + "<br>");
      }
      if (upc != null) {
          desc.append("UPC: " + upc + "<br>");
      }
      if (dlnaDoc != null) {
          desc.append("DlnaDoc: " + dlnaDoc + "<br>");
      }
      if (dlnaCap != null) {
          desc.append("DlnaCap: " + dlnaCap + "<br>");
      }
      if (aggregationFlags != null) {
          desc.append("AggregationFlags: " + aggregationFlags + "<br>");
      }
      String ret = desc.toString();
      // Strip the trailing "<br>"
      if (ret.length() > 0) {
          // Each entry ends with the four-character <br>, so cutting four characters leaves
          // separators only between entries. When every field is null, the empty string is
          // returned unchanged.
          return ret.substring(0, ret.length() - 4);
      }
      return ret;
  }
}
