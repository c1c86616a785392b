/*
 * A cancelable Forge event carrying the placeholder registrar to use: handlers may swap in another
 * registrar via setProvider, and getRegistrar then returns whichever registrar was set last.
 */
package de.norrerex.atlantis.meta;

import de.norrerex.atlantis.util.placeholder.impl.NoProvider;
import de.norrerex.atlantis.util.placeholder.impl.PlaceholderRegistrar;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class SetPlaceholderRegistrarEvent extends Event {
    private PlaceholderRegistrar registrar;
    
    public SetPlaceholderRegistrarEvent(PlaceholderRegistrar registrar) {
        this.registrar = registrar;
    }
    
    public PlaceholderRegistrar getRegistrar() {
        return registrar;
    }
    
    public void setProvider(PlaceholderRegistrar registrar) {
        this.registrar = registrar;
    }
    
    @Override
    public void setCanceled(boolean cancel) {
        super.setCanceled(cancel);
        // Any call, with true or false, replaces the registrar with NoProvider.INSTANCE, so later
        // getRegistrar calls return that instance.
        this.registrar = NoProvider.INSTANCE;
    }
}
