// Stand-in for the session services' own class, which cannot be had here.
package com.ralnoro.services.information;

/** Stand-in: what a metadata search asks for; the template selects the objects. */
public class Filter {

    private int _omrFlags;
    private String _omrTemplate;
    private String _type;
    private Object _filterComponent;

    public void setOMRFlags(int omrFlags) {
        _omrFlags = omrFlags;
    }

    public void setOMRTemplate(String omrTemplate) {
        _omrTemplate = omrTemplate;
    }

    public String getOMRTemplate() {
        return _omrTemplate;
    }

    public void setType(String type) {
        _type = type;
    }

    public void setFilterComponent(Object filterComponent) {
        _filterComponent = filterComponent;
    }
}
