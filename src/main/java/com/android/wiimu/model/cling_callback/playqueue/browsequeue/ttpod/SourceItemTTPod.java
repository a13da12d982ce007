/*
 * Adds no fields to SourceItemBase; TTPodHandler fills the inherited ones.
 */
package com.android.wiimu.model.cling_callback.playqueue.browsequeue.ttpod;

import com.android.wiimu.model.cling_callback.playqueue.browsequeue.SourceItemBase;

public class SourceItemTTPod extends SourceItemBase
{

}
