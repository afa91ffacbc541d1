/*
 * An empty serializable type with no fields or behavior of its own.
 */
package app.model;

import java.io.Serializable;

/**
 *  PlaceHolderModel
 *
 */
public class PlaceholderModel implements Serializable {
    public PlaceholderModel() {
    }
}
