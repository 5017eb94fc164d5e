/*
 * Single-method callback that hands its implementer a list of BijiPage models.
 */
package com.dalrilor.bibinotes.iface;

import com.dalrilor.bibinotes.model.BijiPage;

import java.util.List;

public interface BijiPageInterface {
    public void callback(List<BijiPage> bijilists);

}
