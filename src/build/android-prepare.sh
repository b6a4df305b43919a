#!/usr/bin/env bash
# android-prepare.sh aars AAR_FILES_DIR UNPACK_DIR CLASSES_DIR
# android-prepare.sh aapt BASEDIR UNPACK_DIR R_DIR RES_APK OWN_EXTRA_PACKAGES FRAMEWORK_RES
set -euo pipefail

extract() { # ZIP DEST [unzip -x patterns...]
  local zip=$1 dest=$2
  shift 2
  mkdir -p "$dest"
  if command -v unzip >/dev/null 2>&1; then
    if [ $# -gt 0 ]; then unzip -qq -o "$zip" -d "$dest" -x "$@"; else unzip -qq -o "$zip" -d "$dest"; fi
  else
    (cd "$dest" && jar xf "$zip")
  fi
}

cmd_aars() {
  local files=$1 unpack=$2 classes=$3 aar name jar
  mkdir -p "$classes"
  [ -d "$files" ] || return 0
  for aar in "$files"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    rm -rf "${unpack:?}/$name"
    extract "$aar" "$unpack/$name"
    for jar in "$unpack/$name/classes.jar" "$unpack/$name"/libs/*.jar; do
      [ -f "$jar" ] && extract "$jar" "$classes"
    done
  done
  rm -f "$classes/META-INF/MANIFEST.MF"
}

cmd_aapt() {
  local base=$1 unpack=$2 r_dir=$3 res_apk=$4 own_extra=$5 framework=$6
  command -v aapt >/dev/null 2>&1 || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
  [ -f "$framework" ] || { echo "$framework not found: apt-get install -y android-framework-res" >&2; exit 1; }
  local res_args=(-S "$base/src/main/res") asset_args=() packages=() manifest dir pkg
  [ -d "$base/src/main/assets" ] && asset_args+=(-A "$base/src/main/assets")
  [ -n "$own_extra" ] && IFS=: read -r -a packages <<<"$own_extra"
  while IFS= read -r manifest; do
    dir=$(dirname "$manifest")
    pkg=$(grep -o 'package="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages+=("$pkg")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    if [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ]; then asset_args+=(-A "$dir/assets"); fi
  done < <(find "$unpack" -mindepth 2 -maxdepth 2 -name AndroidManifest.xml | LC_ALL=C sort)
  local extra
  extra=$(printf '%s\n' "${packages[@]}" | awk 'NF && !seen[$0]++' | paste -sd: -)
  rm -rf "$r_dir"
  mkdir -p "$r_dir" "$(dirname "$res_apk")"
  echo "aapt: $((${#res_args[@]} / 2)) res dirs, $((${#asset_args[@]} / 2)) asset dirs, R packages: $extra"
  aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    "${res_args[@]}" "${asset_args[@]}" -J "$r_dir" --extra-packages "$extra" -F "$res_apk"
}

mode=$1; shift
case "$mode" in
  aars) cmd_aars "$@" ;;
  aapt) cmd_aapt "$@" ;;
  *) echo "unknown mode $mode" >&2; exit 2 ;;
esac
