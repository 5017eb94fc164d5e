/*
 * Single-method callback that hands its implementer a list of Bijilist models.
 */
package com.dalrilor.bibinotes.iface;

import com.dalrilor.bibinotes.model.Bijilist;

import java.util.List;

public interface BijilistInterface {
    public void callback(List<Bijilist> bijilists);
}
