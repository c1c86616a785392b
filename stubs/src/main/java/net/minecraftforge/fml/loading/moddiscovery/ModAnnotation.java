// Stand-in for the host (Forge), not the real API.
package net.minecraftforge.fml.loading.moddiscovery;

/** Holder types for annotation values in ModFileScanData. */
public class ModAnnotation {
    /** An enum constant as written in a class file: the enum's descriptor and the constant's name. */
    public static class EnumHolder {
        private final String desc;
        private final String value;

        public EnumHolder(String desc, String value) {
            this.desc = desc;
            this.value = value;
        }

        public String getDesc() {
            return desc;
        }

        public String getValue() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof EnumHolder other && other.desc.equals(desc) && other.value.equals(value);
        }

        @Override
        public int hashCode() {
            return desc.hashCode() * 31 + value.hashCode();
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
