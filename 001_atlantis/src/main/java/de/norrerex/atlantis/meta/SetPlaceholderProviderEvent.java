/*
 * Cancelable event that lets listeners read or replace the placeholder provider in use. Cancelling
 * it replaces the provider with NoProvider.
 */
package de.norrerex.atlantis.meta;

import de.norrerex.atlantis.util.placeholder.impl.NoProvider;
import de.norrerex.atlantis.util.placeholder.impl.PlaceholderProvider;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class SetPlaceholderProviderEvent extends Event
{
    private PlaceholderProvider provider;

    public SetPlaceholderProviderEvent(PlaceholderProvider provider)
    {
        this.provider = provider;
    }

    public PlaceholderProvider getProvider()
    {
        return this.provider;
    }

    public void setProvider(PlaceholderProvider provider)
    {
        this.provider = provider;
    }

    // Any call to setCanceled replaces the provider with NoProvider
    @Override
    public void setCanceled(boolean cancel)
    {
        // The provider is reset after the super call whatever the flag, so even setCanceled(false)
        // clears a provider set earlier; a setProvider call made after cancelling can still
        // replace it.
        super.setCanceled(cancel);
        this.provider = NoProvider.INSTANCE;
    }
}
