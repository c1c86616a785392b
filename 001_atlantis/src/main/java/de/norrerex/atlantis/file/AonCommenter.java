/*
 * Converts between Gson's pretty-printed JSON and a commented text form, but only when the Config
 * has AON enabled. comment drops the outer braces, quotes and trailing commas from top-level keys,
 * and writes the class and field annotation text above them as '#' lines. uncomment drops those
 * lines and rebuilds JSON by re-quoting top-level keys and putting commas back. Annotation data is
 * read by reflection once per type and cached. Types without a class-level annotation are
 * remembered and passed through unchanged.
 */
package de.norrerex.atlantis.file;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.norrerex.atlantis.file.datatypes.Configuration;
import de.norrerex.atlantis.util.java.ExceptionUtils;
import de.norrerex.atlantis.util.text.TextUtils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class AonCommenter {
    private static final String NEWLINE = "\n";
    /**
     * Filled only by comment, so uncomment skips an unannotated type only after comment has seen
     * it once.
     */
    private static final Set<Class<? extends Configuration>> NOT_COMMENTED = Sets.newConcurrentHashSet();
    private static final Map<Class<? extends Configuration>, Info> INFO_MAP = Maps.newConcurrentMap();

    private AonCommenter() {
        ExceptionUtils.throwCannotInstantiateClassException();
    }

    public static String comment(Config config, String json, Class<? extends Configuration> type) {
        if(!config.isAON()) return json;
        if(NOT_COMMENTED.contains(type)) return json;
        Info info;
        if(INFO_MAP.containsKey(type)) info = INFO_MAP.get(type);
        else {
            // Only the class-level annotation decides whether a type is commented; field
            // annotations on a class without it are ignored.
            AonComment root = type.getAnnotation(AonComment.class);
            if(root == null) {
                NOT_COMMENTED.add(type);
                return json;
            }
            INFO_MAP.put(type, info = new Info(root, type));
        }
        return info.comment(json);
    }

    public static String uncomment(Config config, String json, Class<? extends Configuration> type) {
        if(!config.isAON()) return json;
        if(NOT_COMMENTED.contains(type)) return json;
        // Plain JSON input, such as text written while AON was off, passes through unchanged.
        if(json.startsWith("{")) return json;

        StringBuilder builder = new StringBuilder();
        builder.append("{").append(NEWLINE);
        // index counts every line, skipped ones included, so it stays the position of line in
        // lines for nextIsElement.
        List<String> lines = Lists.newArrayList(json.trim().split(NEWLINE));
        int index = 0;
        for(String line : lines) {
            if(line.trim().isEmpty() || line.startsWith("#")) {
                index++;
                continue;
            }
            boolean nextIsElement = nextIsElement(lines, index);
            // Unindented lines with a colon are top-level keys and get their quotes back, so the
            // key of 'enabled: true' becomes "enabled". Indented lines kept their JSON quoting and
            // are only shifted right by two spaces.
            if(!line.startsWith(" ") && line.contains(":")) {
                String[] split = line.split(":");
                builder.append("  ").append("\"").append(split[0]).append("\":").append(TextUtils.concat(1, ":", split));
            } else {
                builder.append("  ").append(line);
            }
            // A comma is added unless the next real line closes a bracket or this line opens one.
            // In 'list: [', '  1', '  2', ']', only '  1' gets a comma.
            if(nextIsElement && !line.endsWith("[") && !line.endsWith("{")) builder.append(",");
            builder.append(NEWLINE);
            index++;
        }
        builder.append("}");
        return builder.toString();
    }

    /**
     * Skips blank and '#' lines. Returns false at the end of input or when the next real line is a
     * bare ']' or '}'.
     */
    private static boolean nextIsElement(List<String> lines, int index) {
        if(index + 1 >= lines.size()) return false;
        for(int i = index + 1; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if(line.isEmpty() || line.startsWith("#")) continue;
            return !line.equalsIgnoreCase("]") && !line.equalsIgnoreCase("}");
        }
        return false;
    }

    /**
     * Holds field comments keyed by Java field name, taken from declared fields only. Inherited
     * fields get no comment, and a comment applies only where the JSON key equals the field name.
     */
    private static class Info {
        private final CommentHolder root;
        private final Map<String, Optional<CommentHolder>> comments;

        private Info(AonComment root, Class<? extends Configuration> type) {
            this.root = new CommentHolder(root);
            this.comments = Maps.newHashMap();
            for(Field field : type.getDeclaredFields()) {
                AonComment comment = field.getAnnotation(AonComment.class);
                if(comment != null) putComment(field.getName(), comment);
            }
        }

        public CommentHolder getRoot() { return this.root; }
        public Map<String, Optional<CommentHolder>> getComments() { return this.comments; }
        public void putComment(String field, AonComment comment) { this.comments.put(field, Optional.of(new CommentHolder(comment))); }
        public Optional<CommentHolder> getComment(String field) { return this.comments.getOrDefault(field, Optional.empty()); }

        public String comment(String json) {
            StringBuilder builder = new StringBuilder();
            this.root.apply(builder);
            String[] lines = json.split(NEWLINE);
            for(String line : lines) {
                // Gson indents top-level entries by two spaces, so lines without them (the outer
                // braces) are dropped.
                if(!line.startsWith("  ")) continue;
                line = line.substring(2);
                // For '"enabled": true,' the split gives '"enabled"' and ' true,'. The last part
                // loses its comma and the key its quotes, so field becomes enabled.
                if(!line.startsWith("  ") && line.contains(":")) {
                    String[] split = line.split(":");
                    String last = split[split.length - 1];
                    if(last.endsWith(",")) split[split.length - 1] = last.substring(0, last.length() - 1);
                    String field = split[0].replace("\"", "");
                    // A blank line comes before each key, except when nothing has been written yet
                    // (the first key under a root comment with no lines).
                    if(builder.length() > 0) builder.append(NEWLINE);
                    getComment(field).ifPresent(comment -> comment.apply(builder));
                    builder.append(field).append(":").append(TextUtils.concat(1, ":", split));
                } else {
                    // Nested lines and closing brackets only lose a trailing comma, e.g. '],'
                    // becomes ']'; uncomment adds the commas back.
                    if(line.endsWith(",")) line = line.substring(0, line.length() - 1);
                    builder.append(line);
                }
                builder.append(NEWLINE);
            }
            return builder.toString();
        }

        private static class CommentHolder {
            private final String[] lines;
            private final int[] indents;

            private CommentHolder(AonComment comment) {
                this.lines = comment.value();
                this.indents = comment.indents();
            }

            private void apply(StringBuilder builder) {
                for(int i = 0; i < this.lines.length; i++) {
                    // Lines {"Title","Body"} with indents {2} give '## Title' and '# Body',
                    // because missing indents count as one mark. An empty line gives just a
                    // newline.
                    int indent = this.indents.length > i ? this.indents[i] : 1;
                    String line = this.lines[i];
                    if(!line.isEmpty()) {
                        for(int j = 0; j < indent; j++) builder.append("#");
                        builder.append(" ").append(line);
                    }
                    builder.append(NEWLINE);
                }
            }
        }
    }
}
