/*
 * An abstract Kind with four nested final singletons: module, package, class and synthetic. The
 * int constructor argument is neither stored nor used, and every subclass passes 0.
 */
package app.reflect.meta;

public abstract class SpecialKind extends Kind {
    /**
     * The argument is ignored, and the implicit super() call goes to Kind's no-argument
     * constructor.
     */
    public SpecialKind(int i) {
    }

    public static final class ModuleKind extends SpecialKind {
        public static final ModuleKind INSTANCE = new ModuleKind();

        public ModuleKind() {
            super(0);
        }
    }

    public static final class PackageKind extends SpecialKind {
        public static final PackageKind INSTANCE = new PackageKind();

        public PackageKind() {
            super(0);
        }
    }

    public static final class ClassKind extends SpecialKind {
        public static final ClassKind INSTANCE = new ClassKind();

        public ClassKind() {
            super(0);
        }
    }

    public static final class SyntheticKind extends SpecialKind {
        public static final SyntheticKind INSTANCE = new SyntheticKind();

        public SyntheticKind() {
            super(0);
        }
    }
}
