/*
 * Holds one web tab's name, logo URL, site URL and two colors, filled by Gson from the JSON keys
 * named in the annotations. It is Serializable, so it can be stored with Java serialization, and
 * the colors are kept as plain strings.
 */
package be.evrorio.tvl.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * POJO for corresponding API call
 */
public class WebTab implements Serializable {

    @SerializedName("name")
    private String name;

    @SerializedName("urllogo")
    private String urllogo;

    @SerializedName("url")
    private String url;

    @SerializedName("colorprimary")
    private String colorprimary;

    /**
     * The JSON key must be spelled exactly "colorsecundary" for Gson to fill this field.
     */
    @SerializedName("colorsecundary")
    private String colorsecundary;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrllogo() {
        return urllogo;
    }

    public void setUrllogo(String urllogo) {
        this.urllogo = urllogo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getColorprimary() {
        return colorprimary;
    }

    public void setColorprimary(String colorprimary) {
        this.colorprimary = colorprimary;
    }

    public String getColorsecundary() {
        return colorsecundary;
    }

    public void setColorsecundary(String colorsecundary) {
        this.colorsecundary = colorsecundary;
    }

    @Override
    public String toString(){
        // Puts each field on its own line for logging; fields that were never set print as "null".
        return "WebTab name "+name+"\n urllogo "+urllogo+"\n url "+url+"\n colorprimary "+colorprimary+
                "\n colorsecundary "+colorsecundary;
    }
}
