// Stand-in for Minecraft's net.minecraft.nbt.ListTag: only the members the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of tags. The binary format names one element type for the whole list, taken
 * from the first element.
 */
public final class ListTag extends AbstractList<Tag> implements Tag {

    private final List<Tag> list;

    public ListTag() {
        this(new ArrayList<>());
    }

    ListTag(final List<Tag> list) {
        this.list = list;
    }

    @Override
    public Tag get(final int index) {
        return this.list.get(index);
    }

    @Override
    public void add(final int index, final Tag tag) {
        this.list.add(index, tag);
    }

    @Override
    public int size() {
        return this.list.size();
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        final List<Tag> copy = new ArrayList<>(this.list.size());
        this.list.forEach(tag -> copy.add(tag.copy()));
        return new ListTag(copy);
    }

    @Override
    public void write(final DataOutput out) throws IOException {
        // Mixed element types go out unwrapped; the game wraps mixed lists' elements in compounds.
        out.writeByte(this.list.isEmpty() ? TAG_END : this.list.getFirst().getId());
        out.writeInt(this.list.size());
        for (final Tag tag : this.list) {
            tag.write(out);
        }
    }
}
