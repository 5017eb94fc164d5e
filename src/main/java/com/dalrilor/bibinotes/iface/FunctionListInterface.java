/*
 * Single-method callback that hands its implementer a list of FunctionList models.
 */
package com.dalrilor.bibinotes.iface;

import com.dalrilor.bibinotes.model.FunctionList;

import java.util.List;

public interface FunctionListInterface {
    public void callback(List<FunctionList> functionLists);
}
