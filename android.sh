#!/usr/bin/env bash
# The build's Android step (run by Maven in generate-sources), with Debian's aapt:
# - unpacks each AAR that Maven copied to target/aar-files, and puts its classes.jar (and libs/*.jar)
#   into target/classes, or target/test-classes for the test AARs (androidx.test);
# - makes R for com.prinorix and for each library whose AAR holds resources, and the binary resource
#   package that Robolectric reads, with the config file that points Robolectric at it.
set -euo pipefail
out=$1
res=(-S src/main/res)
pkgs=()
for a in "$out"/aar-files/*.aar; do
	d="$out/aar/$(basename "$a" .aar)"
	if [ ! -d "$d" ]; then
		mkdir -p "$d"
		unzip -q -o "$a" -d "$d" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml 2>/dev/null || true
		case "$(basename "$a")" in
			androidx.test*) classes="$out/test-classes" ;;
			*) classes="$out/classes" ;;
		esac
		for j in "$d"/classes.jar "$d"/libs/*.jar; do
			if [ -f "$j" ]; then unzip -q -o "$j" -d "$classes"; fi
		done
	fi
	case "$(basename "$a")" in androidx.test*) continue ;; esac
	[ -d "$d/res" ] || continue
	# The AndroidX copies of the support library's resources clash with it: their R holds the same names.
	case "$(basename "$a")" in androidx.*) ;; *) res+=(-S "$d/res") ;; esac
	pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
	-M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J "$out/generated-sources/r" -F "$out/resources.ap_" \
	--extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_custom_package=com.prinorix
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$out/resources.ap_
PROPS
