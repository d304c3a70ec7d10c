/*
 * Holds one homework submission type from HomeWorkSubmitType for a list. The base item type comes
 * from itemType, while the field type keeps the record's own type. last is UI state that is not
 * set here.
 */
package com.dw.btime.litclass.view;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.litclass.HomeWorkSubmitType;

public class WorkSubmitTypeItem extends BaseItem{
    public int type;
    public String typeDes;
    public int serverDefinate;
    public int status;

    public boolean last;
    public WorkSubmitTypeItem(int itemType, HomeWorkSubmitType item){
        super(itemType);

        if(item != null){
            if(item.getType() != null){
                this.type = item.getType();
            }

            // An empty description leaves typeDes null instead of storing an empty string.
            if(item.getTypeDes() != null && !item.getTypeDes().isEmpty()){
                this.typeDes = item.getTypeDes();
            }

            if(item.getServerDefinate() != null){
                this.serverDefinate = item.getServerDefinate();
            }

            if(item.getStatus() != null){
                this.status = item.getStatus();
            }
        }
    }

}
