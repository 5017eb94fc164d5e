/*
 * Single-method callback that hands its implementer a list of Biji models.
 */
package com.dalrilor.bibinotes.iface;

import com.dalrilor.bibinotes.model.Biji;

import java.util.List;

public interface BijiInterface {
    public void callback(List<Biji> bijilists);
}
