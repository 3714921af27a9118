// Stand-in for the chat SDK's binder model (com.belrazo.binder.model), which can't be had: a reference to files of a binder.
package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

public class BinderReference extends EntityBase {
    public List<EntityBase> getFiles() {
        List<EntityBase> files = new ArrayList<>();
        List<String> ids = getPropertyStringArrayValue("files");
        for (int i = 0; ids != null && i < ids.size(); i++) {
            BinderFile file = new BinderFile();
            file.setId(ids.get(i));
            file.setObjectId(mObjectId);
            files.add(file);
        }
        return files;
    }
}
