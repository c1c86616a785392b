/*
 * Describes a menu layout that can be stored as JSON: a row count, a title, a list of button Data
 * entries, numbered slot ranges and items, plus named click actions. getButton turns one Data
 * entry into a Button.Builder, formats its name and lore with caller arguments, and attaches the
 * action whose key the entry names. makeSimplePage and openSimplePage wrap the whole definition
 * into a Page that builds one button per entry. Actions must be registered through withActions
 * before buttons are built, because an entry whose key has no registered action gets no click
 * handler. The nested adapters convert definitions and entries to and from Gson JSON.
 */
package de.norrerex.atlantis.ui.api;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import de.norrerex.atlantis.file.typeadapters.NumberListTypeAdapter;
import de.norrerex.atlantis.util.entity.PlayerReference;
import de.norrerex.atlantis.util.item.ParsedItemStack;
import de.norrerex.atlantis.util.java.CompactJsonArrayList;
import de.norrerex.atlantis.util.java.JsonUtils;
import de.norrerex.atlantis.util.java.NumberUtils;
import de.norrerex.atlantis.util.text.Text;
import de.norrerex.atlantis.util.text.TextUtils;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;

public class UIDef<P extends Page> {
    private int rows;
    private Text title;
    private List<Data> data;
    private List<List<Integer>> slotRanges;
    private List<ParsedItemStack> items;

    /**
     * Per-definition action table keyed by action name; withActions fills it and getButton reads
     * from it.
     */
    private final Map<String, Action<P>> actions = Maps.newHashMap();

    @SuppressWarnings("unchecked")
    private static final Set<Action<Page>> DEFAULT_ACTIONS = Sets.newHashSet();
    public static void addDefaultAction(String key, BiConsumer<Page, ClickData> action, boolean sync) {
        DEFAULT_ACTIONS.add(Action.of(key, action, sync));
    }

    static {
        // Registers prev, next and close at class load. Each delegates to the matching ClickData
        // call and runs without sync.
        addDefaultAction("prev", (page, clickData) -> clickData.prevPage(), false);
        addDefaultAction("next", (page, clickData) -> clickData.nextPage(), false);
        addDefaultAction("close", (page, clickData) -> clickData.closePage(), false);
    }

    public UIDef() {
        this.rows = 3;
        this.title = Text.empty();
        this.data = Lists.newArrayList();
        this.slotRanges = Lists.newArrayList();
        this.items = Lists.newArrayList();
    }

    protected UIDef(int rows, Text title, List<Data> data) {
        this.rows = rows;
        this.title = title;
        this.data = data;
        this.slotRanges = Lists.newArrayList();
        this.items = Lists.newArrayList();
    }

    public static <P extends Page> UIDef<P> of(int rows, Text title, Data... data) {
        return new UIDef<>(rows, title, Lists.newArrayList(data));
    }

    public static <P extends Page> UIDef<P> of(int rows, String title, Data... data) {
        return new UIDef<>(rows, Text.of(title), Lists.newArrayList(data));
    }

    /**
     * Turns the bounds into an int array through NumberUtils.arrayOfRange and stores it as one
     * more range. The range's position in slotRanges is the index later passed to getSlotRange.
     */
    public UIDef<P> withSlotRange(int min, int max) {
        return this.withSlotRange(NumberUtils.arrayOfRange(min, max));
    }

    public UIDef<P> withSlotRange(int... values) {
        // Presized to the number of values.
        List<Integer> list = new CompactJsonArrayList<>(values.length);
        for (int value : values) {
            list.add(value);
        }
        return this.withSlotRange(list);
    }

    /**
     * Appends only; ranges are never merged or deduplicated, so the same list added twice takes
     * two indexes.
     */
    public UIDef<P> withSlotRange(List<Integer> values) {
        this.slotRanges.add(values);
        return this;
    }

    public UIDef<P> withItems(ParsedItemStack... items) {
        return this.withItems(Lists.newArrayList(items));
    }

    public UIDef<P> withItems(Collection<ParsedItemStack> items) {
        this.items.addAll(items);
        return this;
    }

    @SafeVarargs
    public final UIDef<P> withActions(Action<P>... actions) {
        // Runs only when the table is empty, so a second call is ignored until resetActions clears
        // it. Caller actions go in first and defaults after, so a caller action keyed prev, next
        // or close is replaced by the default. For example, withActions(Action.of("next", custom))
        // still ends with the built-in next handler.
        if (this.actions.isEmpty()) {
            for (Action<P> action : actions) {
                this.actions.put(action.key, action);
            }
            for (Action<Page> action : DEFAULT_ACTIONS) {
                // Adapts each default handler to the P-typed signature through a method reference;
                // at click time it still only calls ClickData methods.
                this.actions.put(action.key, Action.of(action.key, ((BiConsumer<P, ClickData>)action.action::accept), action.sync));
            }
        }
        return this;
    }

    /**
     * Empties the table so that the next withActions call fills it again.
     */
    public UIDef<P> resetActions() {
        this.actions.clear();
        return this;
    }

    /**
     * Formats the stored title with args and compiles it into a Component. A call with no
     * arguments resolves to the Text getter further down, not to this method.
     */
    public Component getTitle(Object... args) {
        return TextUtils.format(this.title, args).compile();
    }

    public PageOptions.Builder getOptions() {
        // Always requests a hidden inventory and copies rows and title. Callers get the builder
        // back, so they can override any of these before build.
        return PageOptions.builder().setInventoryHidden(true).setRows(this.rows).setTitle(this.title);
    }

    /**
     * The ordinal is a position in data, not the entry's slot index; an out-of-range ordinal
     * throws from List.get.
     */
    public Data getDataForOrdinal(int ordinal) {
        return this.data.get(ordinal);
    }

    public Button.Builder getButton(int ordinal, Object... args) {
        Data data = this.getDataForOrdinal(ordinal);
        // The slot comes from the entry's index and the page from its page, with a stack size of
        // 1. The name and each lore line are formatted with the same args.
        var builder = Button.builder()
                .setIndex(data.getIndex())
                .setPage(data.getPage())
                .setItem(data.getItem(), 1)
                .setName(data.getName().format(args));
        for (Text lore : data.getLore()) {
            builder.addLoreLine(lore.format(args));
        }
        // An unknown action key leaves the button without a click handler instead of failing.
        if (data.hasAction()) {
            @SuppressWarnings("unchecked")
            Action<P> action = this.actions.getOrDefault(data.getAction(), null);
            if (action != null) {
                // Sync actions also make the button single-press.
                if (action.sync) {
                    builder.sync().setSinglePress();
                }
                // The handler is stored as taking any Page, so the page passed at click time must
                // actually be a P for a handler that relies on P's type.
                builder.setBiClickAction(((BiConsumer<Page, ClickData>)action.action));
            }
        }
        return builder;
    }

    public int getButtonCount() {
        return this.data.size();
    }

    public int getRows() {
        return this.rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public Text getTitle() {
        return this.title;
    }

    public void setTitle(Text title) {
        this.title = title;
    }

    public List<Data> getData() {
        return this.data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public List<List<Integer>> getSlotRanges() {
        return this.slotRanges;
    }

    public void setSlotRanges(List<List<Integer>> slotRanges) {
        this.slotRanges = slotRanges;
    }

    /**
     * Out-of-range indexes, including negative ones, return a fresh empty list instead of
     * throwing, so callers can ask for ranges the JSON never defined.
     */
    public List<Integer> getSlotRange(int index) {
        if (index >= 0 && index < this.slotRanges.size()) {
            return this.slotRanges.get(index);
        }
        return Lists.newArrayList();
    }

    public List<ParsedItemStack> getItems() {
        return this.items;
    }

    public void setItems(List<ParsedItemStack> items) {
        this.items = items;
    }

    /**
     * Same bounds rule as getSlotRange, but an out-of-range index returns ParsedItemStack.empty().
     */
    public ParsedItemStack getItem(int index) {
        if (index >= 0 && index < this.items.size()) {
            return this.items.get(index);
        }
        return ParsedItemStack.empty();
    }

    public Page makeSimplePage(Object... args) {
        // The anonymous Page rereads this definition on every call, so later changes to rows,
        // title or data show up in pages that were already made.
        return new Page() {
            @Override
            public PageOptions getPageOptions(PlayerReference player) {
                // Starts from getOptions, then replaces the raw title with a copy formatted with
                // args.
                return UIDef.this.getOptions().setTitle(UIDef.this.getTitle().copy().format(args)).build();
            }

            @Override
            public void addButtons(PlayerReference player, Set<Button> buttons) {
                // Adds one button per data entry, in list order.
                for(int i = 0; i < UIDef.this.getButtonCount(); ++i) {
                    buttons.add(UIDef.this.getButton(i, args).build());
                }
            }
        };
    }

    public void openSimplePage(Object playerLike, Object... args) {
        // Does nothing when the object cannot be resolved to a player reference, because getSafely
        // yields an Optional.
        PlayerReference.getSafely(playerLike).ifPresent((reference) -> reference.open(this.makeSimplePage(args)));
    }

    /**
     * One button entry: slot index, page number, action key, item, name and lore lines.
     */
    public static class Data {
        private int index;
        private int page;
        private String action;
        private ParsedItemStack item;
        private Text name;
        private Text[] lore;

        public Data() {
        }

        protected Data(int index, int page, String action, ParsedItemStack item, Text name, Text... lore) {
            this.index = index;
            this.page = page;
            this.action = action;
            this.item = item;
            this.name = name;
            this.lore = lore;
        }

        public static Data of(int index, int page, String action, ParsedItemStack item, Text name, Text... lore) {
            return new Data(index, page, action, item, name, lore);
        }

        public static Data of(int index, int page, String action, String item, String name, String... lore) {
            return new Data(index, page, action, ParsedItemStack.of(item), Text.of(name), TextUtils.toArray(lore));
        }

        public int getIndex() {
            return this.index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getPage() {
            return this.page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public String getAction() {
            return this.action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        /**
         * Requires action to be non-null. The deserializer supplies an empty string when the key
         * is absent, while the no-argument constructor leaves action null.
         */
        public boolean hasAction() {
            return !this.action.isEmpty();
        }

        public ParsedItemStack getItem() {
            return this.item;
        }

        public void setItem(ParsedItemStack item) {
            this.item = item;
        }

        public Text getName() {
            return this.name;
        }

        public void setName(Text name) {
            this.name = name;
        }

        public Text[] getLore() {
            return this.lore;
        }

        public void setLore(Text[] lore) {
            this.lore = lore;
        }

        public static class TypeAdapter implements JsonSerializer<Data>, JsonDeserializer<Data> {
            @Override
            public Data deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                JsonObject object = json.getAsJsonObject();

                // Missing keys fall back to index 0, page -1, an empty action, a fixed default
                // item, an empty name and no lore. For example, {"index": 4} yields an entry at
                // index 4 with no action.
                int index = JsonUtils.getOrDefault(object, "index", int.class, 0, context);
                int page = JsonUtils.getOrDefault(object, "page", int.class, -1, context);
                String action = JsonUtils.getOrDefault(object, "action", String.class, "", context);
                ParsedItemStack item = JsonUtils.getOrDefault(object, "item", ParsedItemStack.class, ParsedItemStack.of(Items.f_41852_), context);
                Text name = JsonUtils.getOrDefault(object, "name", Text.class, Text.empty(), context);
                List<Text> lore;
                if (object.has("lore")) {
                    lore = JsonUtils.deserializeList(object.getAsJsonArray("lore"), (e) -> context.deserialize(e, Text.class));
                } else {
                    lore = Lists.newArrayList();
                }
                // Lore is stored as an array; an absent lore key gives a zero-length array.
                return Data.of(index, page, action, item, name, lore.toArray(new Text[0]));
            }

            @Override
            public JsonElement serialize(Data src, Type typeOfSrc, JsonSerializationContext context) {
                JsonObject object = new JsonObject();
                // Every field is written, including an empty action and page -1, so a round trip
                // keeps the values as they were deserialized.
                object.addProperty("index", src.getIndex());
                object.addProperty("page", src.getPage());
                object.addProperty("action", src.getAction());
                object.add("item", context.serialize(src.getItem()));
                object.add("name", context.serialize(src.getName()));
                JsonArray lore = new JsonArray();
                for (Text line : src.getLore()) {
                    lore.add(context.serialize(line));
                }
                object.add("lore", lore);
                return object;
            }
        }
    }

    public static class TypeAdapter implements JsonSerializer<UIDef<? extends Page>>, JsonDeserializer<UIDef<? extends Page>> {
        @Override
        public UIDef<? extends Page> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject object = json.getAsJsonObject();
            // rows, title and data are read unconditionally, while lists is optional.
            int rows = object.getAsJsonPrimitive("rows").getAsInt();
            Text title = context.deserialize(object.get("title"), Text.class);
            JsonArray data = object.getAsJsonArray("data");
            Data[] dataArray = new Data[data.size()];
            int i = 0;
            for (JsonElement e : data) {
                dataArray[i++] = context.deserialize(e, Data.class);
            }

            UIDef<? extends Page> def = UIDef.of(rows, title, dataArray);
            // Each stored list is copied into a CompactJsonArrayList, the same list type that
            // withSlotRange(int...) produces.
            if (object.has("lists")) {
                List<List<Integer>> lists = JsonUtils.deserializeList(object.getAsJsonArray("lists"), (e) -> context.deserialize(e, NumberListTypeAdapter.INTEGER.getType()));
                for (List<Integer> list : lists) {
                    def.withSlotRange(new CompactJsonArrayList<>(list));
                }
            }
            return def;
        }

        @Override
        public JsonElement serialize(UIDef<? extends Page> src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject object = new JsonObject();
            object.addProperty("rows", src.getRows());
            object.add("title", context.serialize(src.getTitle()));
            JsonArray array = new JsonArray();
            for (Data data : src.getData()) {
                array.add(context.serialize(data));
            }
            object.add("data", array);
            // lists is always written, even when empty, through the integer number-list type
            // adapter.
            object.add("lists", JsonUtils.serializeList(src.getSlotRanges(), (list) -> context.serialize(list, NumberListTypeAdapter.INTEGER.getType())));
            return object;
        }
    }

    /**
     * Pairs an action key with its handler, plus whether buttons using it run in sync mode with
     * single press.
     */
    public static class Action<P extends Page> {
        private final String key;
        private final BiConsumer<P, ClickData> action;
        private final boolean sync;

        private Action(String key, BiConsumer<P, ClickData> action, boolean sync) {
            this.key = key;
            this.action = action;
            this.sync = sync;
        }

        /**
         * Sync defaults to false.
         */
        public static <P extends Page> Action<P> of(String key, BiConsumer<P, ClickData> action) {
            return of(key, action, false);
        }

        public static <P extends Page> Action<P> of(String key, BiConsumer<P, ClickData> action, boolean sync) {
            return new Action<>(key, action, sync);
        }
    }
}
