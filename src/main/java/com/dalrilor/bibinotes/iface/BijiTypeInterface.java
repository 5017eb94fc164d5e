/*
 * Single-method callback that hands its implementer a list of BookType models.
 */
package com.dalrilor.bibinotes.iface;

import com.dalrilor.bibinotes.model.BookType;

import java.util.List;

public interface BijiTypeInterface {
    public void callback(List<BookType> bijilists);

}
