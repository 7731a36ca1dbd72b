package dkc.video.services.cdnmovies.converters;

import java.io.Serializable;

/**
 * Answer type of the cdnmovies search endpoints; nothing reads its content.
 */
public class SearchResults implements Serializable {
}
