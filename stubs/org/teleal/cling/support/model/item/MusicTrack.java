// Stand-in for the stock org.teleal.cling.support.model.item.MusicTrack (UPnP library 1.x, not served): a view of a
// jUPnP MusicTrack.
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;

public class MusicTrack extends Item {
    public MusicTrack(org.jupnp.support.model.item.MusicTrack jupnp) {
        super(jupnp);
    }

    public MusicTrack(String id, String parentID, String title, String creator, String album, PersonWithRole artist,
            Res... resource) {
        // A null artist throws NullPointerException here, unlike the library's MusicTrack, which
        // then simply adds no artist.
        this(new org.jupnp.support.model.item.MusicTrack(id, parentID, title, creator, album, artist.jupnp,
                Res.toJupnp(resource)));
    }

    public String getAlbum() {
        return ((org.jupnp.support.model.item.MusicTrack) jupnp).getAlbum();
    }

    public PersonWithRole[] getArtists() {
        org.jupnp.support.model.PersonWithRole[] a = ((org.jupnp.support.model.item.MusicTrack) jupnp).getArtists();
        PersonWithRole[] out = new PersonWithRole[a.length];
        for (int i = 0; i < a.length; i++) out[i] = new PersonWithRole(a[i]);
        return out;
    }
}
